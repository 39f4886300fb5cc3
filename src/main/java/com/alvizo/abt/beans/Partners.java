/*
 * Gson data holder with a single partnerName string.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class Partners {

	@Expose
	public String partnerName;
}
