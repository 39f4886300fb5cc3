package com.alvizo.abt.beans;

import java.io.Serializable;

/**
 * An address: JSON {id, state:{name}, county, addressLine1, companyName, latitude, longitude}.
 * id, latitude and longitude are Strings because screens pass them on as String extras.
 */
public class StartingAddressListInfo implements Serializable {
	String id;
	CountryListInfo state;
	String county;
	String addressLine1;
	String companyName;
	String latitude;
	String longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CountryListInfo getState() {
		return state;
	}

	public void setState(CountryListInfo state) {
		this.state = state;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
