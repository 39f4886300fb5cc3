/*
 * Gson data holder with an int id and a userName string.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class Driver {
	@Expose
	public int id;
	@Expose
	public String userName;
}
