package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Holds realName, company and id, all parsed as strings.
 */
public class Promulgator implements Serializable {
	@Expose
	public String realName;
	@Expose
	public String company;
	@Expose
	public String id;

	public String getId() {
		return id;
	}

	public String getRealName() {
		return realName;
	}

	public String getCompany() {
		return company;
	}
}
