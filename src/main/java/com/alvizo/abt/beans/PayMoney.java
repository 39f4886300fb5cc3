/*
 * Gson data holder for one key string and one value string.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class PayMoney {
	@Expose
	public String key;
	@Expose
	public String value;
}
