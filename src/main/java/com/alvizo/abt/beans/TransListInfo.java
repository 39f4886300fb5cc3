package com.alvizo.abt.beans;

import java.io.Serializable;

/**
 * A cargo, as GET cargos/{id} and the items of the cargo lists give it. Serializable because
 * the list screens hand it to the details screens in the "list" extra.
 * status "0" = no order yet, "3" = enough cars; releaseType "2" = sent to chosen drivers.
 */
public class TransListInfo implements Serializable {
	String cargoId;
	String cargoNum;
	String status;
	String releaseType;
	String createDate;
	String deliverDate;
	String carNumber;
	String orderQuantity;
	String unit;
	String contactPhone;
	String xhPhone;
	String remarks;
	Promulgator promulgator;
	StartingAddressListInfo startingAddress;
	StartingAddressListInfo destinationAddress;

	public String getCargoId() {
		return cargoId;
	}

	public String getCargoNum() {
		return cargoNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReleaseType() {
		return releaseType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getDeliverDate() {
		return deliverDate;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getOrderQuantity() {
		return orderQuantity;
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

	public Promulgator getPromulgator() {
		return promulgator;
	}

	public StartingAddressListInfo getStartingAddress() {
		return startingAddress;
	}

	public StartingAddressListInfo getDestinationAddress() {
		return destinationAddress;
	}
}
