/*
 * Plain holder for one order and its cargo. Fields are package-private and have no setters, so
 * values can only come from reflection (such as a JSON-to-bean mapper) or code in this package.
 * Every value, even status and minPayMoney, is kept as the raw string, so callers must parse
 * numbers themselves.
 */
package com.alvizo.abt.beans;

/**
 * One order with its cargo, as orders/orderSettlement/{id} gives it. status "1".."8";
 * minPayMoney is the least amount to pay online.
 */
public class TransOrderInfo {
	String dateCreated;
	String deliverDate;
	String carNumber;
	String unit;
	String contactPhone;
	String xhPhone;
	String remarks;
	String orderNumber;
	String status;
	String minPayMoney;
	/**
	 * Start and destination share the StartingAddressListInfo type, so the same address reader
	 * works on both ends.
	 */
	StartingAddressListInfo startAddress;
	StartingAddressListInfo destinationAddress;
	Promulgator promulgator;
	Customer customer;

	public String getDateCreated() {
		return dateCreated;
	}

	public String getDeliverDate() {
		return deliverDate;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getUnit() {
		return unit;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getXhPhone() {
		return xhPhone;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getStatus() {
		return status;
	}

	public String getMinPayMoney() {
		return minPayMoney;
	}

	public StartingAddressListInfo getStartAddress() {
		return startAddress;
	}

	public StartingAddressListInfo getDestinationAddress() {
		return destinationAddress;
	}

	public Promulgator getPromulgator() {
		return promulgator;
	}

	public Customer getCustomer() {
		return customer;
	}
}
