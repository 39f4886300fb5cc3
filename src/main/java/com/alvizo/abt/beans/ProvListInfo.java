/*
 * Plain holder for a single name string with a getter and a setter.
 */
package com.alvizo.abt.beans;

public class ProvListInfo {
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
