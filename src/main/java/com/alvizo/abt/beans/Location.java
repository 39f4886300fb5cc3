/*
 * Gson data holder with the string fields x, y and cellPhone.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class Location {
	@Expose
	public String x;
	@Expose
	public String y;
	@Expose
	public String cellPhone;
}
