/*
 * Gson data holder whose eight fields, total and date included, are all plain strings with no
 * nested objects.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class PayRecords {
	@Expose
	public String orderId;
	@Expose
	public String pay;
	@Expose
	public String xianshang;
	@Expose
	public String recPay;
	@Expose
	public String total;
	@Expose
	public String crush;
	@Expose
	public String date;
	@Expose
	public String goodsId;
}
