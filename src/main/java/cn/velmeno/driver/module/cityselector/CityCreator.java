/*
 * Rebuilds City objects from a parcel for Android's Parcelable machinery, reached through
 * City.CREATOR.
 */
package cn.velmeno.driver.module.cityselector;

import android.os.Parcel;
import android.os.Parcelable;

final class CityCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return readCity(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newCityArray(size);
	}

	public City readCity(Parcel in) {
		// Fields are read in the exact order City.writeToParcel wrote them. If the two orders
		// differ, values shift into the wrong fields, so a province name could end up in city.
		City city = new City();
		city.selectedId = in.readString();
		city.province = in.readString();
		city.city = in.readString();
		city.district = in.readString();
		city.provinceId = in.readString();
		city.cityId = in.readString();
		city.districtId = in.readString();
		return city;
	}

	public City[] newCityArray(int size) {
		return new City[size];
	}

}
