package com.alvizo.abt.beans;

import java.io.Serializable;

/**
 * Province of an address, JSON {"name": …}. Serializable because it sits inside
 * StartingAddressListInfo, which screens pass in Intents.
 */
public class CountryListInfo implements Serializable {
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
