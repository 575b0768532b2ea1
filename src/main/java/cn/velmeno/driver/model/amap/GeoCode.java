/*
 * Holds a geocoding result: status, info and count, all kept as strings, and a list of matches,
 * each with address parts, region codes, a level and a location string.
 */
package cn.velmeno.driver.model.amap;

import java.io.Serializable;
import java.util.List;

public class GeoCode implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public String info;
    public String count;
    public List<Geocodes> geocodes;

    /**
     * Serializable with no explicit serialVersionUID, so the JVM derives one from the class
     * structure, and any field change alters it.
     */
    public class Geocodes implements Serializable {
        public String formatted_address;
        public String province;
        public String citycode;
        public String city;
        public String adcode;
        public String district;
        public List<String> township;
        public Neighborhood neighborhood;
        public Building building;
        public List<String> street;
        public List<String> number;

        public String level;
        public String location;

        public class Neighborhood implements Serializable {
            public List<String> name;
            public List<String> type;
        }

        public class Building implements Serializable {
            public List<String> name;
            public List<String> type;
        }
    }
}
