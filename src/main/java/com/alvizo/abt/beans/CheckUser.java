/*
 * Gson data holder with the string fields id, plate_number, realname and cellphone.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class CheckUser {
	@Expose
	public String id;
	@Expose
	public String plate_number;
	@Expose
	public String realname;
	@Expose
	public String cellphone;
}
