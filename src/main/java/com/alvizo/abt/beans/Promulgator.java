package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

/**
 * Holds only realName and company, both parsed as strings.
 */
public class Promulgator {
	@Expose
	public String realName;
	@Expose
	public String company;
}
