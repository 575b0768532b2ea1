/*
 * Holds one address selection as names and ids for province, city and district, plus the id picked
 * last, and carries it between screens as a Parcelable. The selector activities read it from the
 * "city" intent extra and update it with the setters as the user picks entries, and CityCreator
 * rebuilds it from a parcel.
 */
package cn.velmeno.driver.module.cityselector;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {

    /**
     * Id of the most recent pick; the selectors overwrite it on every pick, whether the pick is a
     * province or a city.
     */
    String selectedId;
    String province;
    String provinceId;
    String city;
    String cityId;
    String district;
    String districtId;

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The seven strings go out in a fixed order: selectedId, the three names, then the three
        // ids. CityCreator.readCity reads them back in this same order, so adding or moving a
        // field means changing both methods together.
        out.writeString(selectedId);
        out.writeString(province);
        out.writeString(city);
        out.writeString(district);
        out.writeString(provinceId);
        out.writeString(cityId);
        out.writeString(districtId);
    }

    public static final Parcelable.Creator<City> CREATOR = new CityCreator();

}
