package com.alvizo.abt.beans;

/**
 * An order a driver took on a cargo (items of POST cargos/{id}/orders/). status "1".."8";
 * createdBy is the driver's id.
 */
public class OrderListInfo {
	String id;
	String orderNumber;
	String dateCreated;
	String status;
	String minPayMoney;
	String createdBy;
	Customer customer;

	public String getId() {
		return id;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getStatus() {
		return status;
	}

	public String getMinPayMoney() {
		return minPayMoney;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public Customer getCustomer() {
		return customer;
	}
}
