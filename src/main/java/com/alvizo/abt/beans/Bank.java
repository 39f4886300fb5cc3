/*
 * Gson data holder with id, cardNum and bankCard strings.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class Bank {
	@Expose
	public String id;
	@Expose
	public String cardNum;
	@Expose
	public String bankCard;
}
