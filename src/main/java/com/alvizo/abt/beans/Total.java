/*
 * Serializable Gson money value made of amount and currency strings, and the adapters print or
 * parse amount directly.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Total implements Serializable{
	@Expose
	public String amount;
	@Expose
	public String currency;
}
