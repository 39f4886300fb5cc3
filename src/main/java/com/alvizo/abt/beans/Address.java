/*
 * Gson data holder for a phone string and an address string.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class Address {
	@Expose
	public String phone;
	@Expose
	public String address;
}
