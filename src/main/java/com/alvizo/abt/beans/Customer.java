/*
 * Serializable Gson model of a customer with id, plate number, cellphone, real name, status and a
 * nested Total. Only realName and plateNumber have getters.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Customer implements Serializable{

	@Expose
	public String id;
	@Expose
	public String plateNumber;
	@Expose
	public String cellphone;
	@Expose
	public String realName;
	@Expose
	public Total total;
	@Expose
	public String status;

	public String getRealName() {
		return realName;
	}

	public String getPlateNumber() {
		return plateNumber;
	}
}
