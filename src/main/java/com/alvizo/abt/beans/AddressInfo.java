/*
 * Gson data holder for an id, a CountryListInfo state, a city, addressLine1 and a companyName.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class AddressInfo {
	@Expose
	public String id;
	@Expose
	public CountryListInfo state;
	@Expose
	public String city;
	@Expose
	public String addressLine1;
	@Expose
	public String companyName;
}
