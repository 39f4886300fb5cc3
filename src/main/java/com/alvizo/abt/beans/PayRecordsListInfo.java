package com.alvizo.abt.beans;

/**
 * One payment record (items of accounts/paymentRecords). total, payTuoTuoMoney (the part paid
 * online) and payType ("1" wallet, "2" bank card, "3" WeChat) may be absent.
 */
public class PayRecordsListInfo {
	String orderNumber;
	String dateCreated;
	Promulgator promulgator;
	PayPromulgatorInfo payPromulgator;
	Customer customer;
	Total total;
	String payTuoTuoMoney;
	String payType;

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public Promulgator getPromulgator() {
		return promulgator;
	}

	public PayPromulgatorInfo getPayPromulgator() {
		return payPromulgator;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Total getTotal() {
		return total;
	}

	public String getPayTuoTuoMoney() {
		return payTuoTuoMoney;
	}

	public String getPayType() {
		return payType;
	}
}
