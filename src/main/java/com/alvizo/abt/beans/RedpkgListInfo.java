package com.alvizo.abt.beans;

import java.io.Serializable;

/**
 * A red packet, as the items of redBags/notOpen and redBags/opened give it: {id, receiveTime, money}.
 * Serializable because RedPackageAdapter hands it to RedPackageInfoActivity in the "list" extra.
 */
public class RedpkgListInfo implements Serializable {
	String id;
	String receiveTime;
	String money;

	public String getId() {
		return id;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public String getMoney() {
		return money;
	}
}
