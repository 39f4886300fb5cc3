/*
 * Gson data holder with cardNum, createDate, money and status, all kept as strings.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class GainMoney {
	@Expose
	public String cardNum;
	@Expose
	public String createDate;
	@Expose
	public String money;
	@Expose
	public String status;
}
