/*
 * Carries one province or city entry: id and name for list rows and events, full name for
 * CitySelectActivity's address text, and a spelling value.
 */
package cn.velmeno.driver.module.cityselector;

import java.io.Serializable;

/**
 *  区域省份城市Item
 */
public class RegionItem implements Serializable {

	private String id;
	private String name;
	private String fullName;
	private String spelling;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	/**
	 * CitySelectActivity builds its result text from this value, not from the short name.
	 */
	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

}
