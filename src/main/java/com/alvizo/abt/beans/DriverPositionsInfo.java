package com.alvizo.abt.beans;

/**
 * One reported position of a driver: x = longitude, y = latitude, as decimal text.
 */
public class DriverPositionsInfo {
	String x;
	String y;

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}
}
