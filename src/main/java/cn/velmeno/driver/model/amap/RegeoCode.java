/*
 * Holds a reverse geocoding result: status and info strings, and one regeocode block with the
 * formatted address and an address component tree. The tree nests neighborhood, building, street
 * number and a list of business areas, each an inner class reached through its parent.
 */
package cn.velmeno.driver.model.amap;

import java.io.Serializable;
import java.util.List;

public class RegeoCode implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public String info;
    public Regeocode regeocode;

    public class Regeocode implements Serializable {
        public String formatted_address;
        public AddressComponent addressComponent;

        /**
         * These nested classes declare no serialVersionUID, so each uses a JVM-derived id that
         * changes whenever its structure does.
         */
        public class AddressComponent implements Serializable {
            public String province;
            public String city;
            public String citycode;
            public String district;
            public String adcode;
            /**
             * A single String here, whereas GeoCode keeps township as a list of strings.
             */
            public String township;
            public Neighborhood neighborhood;
            public Building building;
            public StreetNumber streetNumber;
            public List<BusinessAreas> businessAreas;

            public class Neighborhood implements Serializable {
                public List<String> name;
                public List<String> type;
            }

            public class Building implements Serializable {
                public List<String> name;
                public List<String> type;
            }

            public class StreetNumber implements Serializable {
                public String street;
                public String number;
                public String location;
                public String direction;
                public String distance;
            }

            public class BusinessAreas implements Serializable {
                public String location;
                public String name;
                public String id;
            }
        }
    }
}
