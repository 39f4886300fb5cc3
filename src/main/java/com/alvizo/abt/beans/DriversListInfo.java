package com.alvizo.abt.beans;

import java.io.Serializable;

/**
 * A nearby driver (items of POST cargos/nearbyDriver). distance is in metres and holds a ".";
 * check is the row's checkbox state, not server data.
 */
public class DriversListInfo implements Serializable {
	String id;
	String realName;
	String plateNumber;
	String cellPhone;
	String distance;
	boolean check;

	public String getId() {
		return id;
	}

	public String getRealName() {
		return realName;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getDistance() {
		return distance;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
