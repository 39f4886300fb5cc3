/*
 * Serializable Gson model with id, company_name, state_name, city and county, plus latitude and
 * longitude kept as strings.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SearchAddress implements Serializable{
	@Expose
	public String company_name;
	@Expose
	public String id;
	@Expose
	public String state_name;
	@Expose
	public String city;
	@Expose
	public String latitude;
	@Expose
	public String longitude;
	@Expose
	public String county;
}
