/*
 * Gson model of a payment that PayoffAdapter reads for id, dateCreated, orderNumber and total. It
 * also holds the creator, minPayMoney, customer and promulgator.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

public class Pay {
	@Expose
    public String id;
	@Expose
	public String createBy;
	@Expose
	public String dateCreated;
	@Expose
	public String orderNumber;
	@Expose
	public String minPayMoney;
	@Expose
	public Customer customer;
	@Expose
	public Promulgator promulgator;
	@Expose
	public Total total;
}
