package com.alvizo.abt.beans;

/**
 * The shipper who paid an order, JSON payPromulgator{realName, company}.
 */
public class PayPromulgatorInfo {
	String realName;
	String company;

	public String getRealName() {
		return realName;
	}

	public String getCompany() {
		return company;
	}
}
