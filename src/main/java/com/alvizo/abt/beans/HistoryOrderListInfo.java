/*
 * Plain order-history record with package-private string fields and a getter and setter each, and
 * it has no Gson annotations. Classes in the same package can read or write the fields directly
 * without going through the accessors. Every field stays null until it is set.
 */
package com.alvizo.abt.beans;

public class HistoryOrderListInfo {
	String orderId;//订单号
	String cargoId;//货物编号
	String starting;//发货地
	/**
	 * Prefix of the starting place, named like startingSpe in CurrentOrder.
	 */
	String startingSpe;
	String destination;//目的地
	/**
	 * Prefix of the destination, paired with destination the same way startingSpe pairs with
	 * starting.
	 */
	String destinationSpe;
	String generationDate;//生成日期
	/**
	 * The quantity is kept as a string like the other fields, so no numeric check happens on set.
	 */
	String count;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCargoId() {
		return cargoId;
	}

	public void setCargoId(String cargoId) {
		this.cargoId = cargoId;
	}

	public String getStarting() {
		return starting;
	}
	public void setStarting(String starting) {
		this.starting = starting;
	}
	public String getStartingSpe() {
		return startingSpe;
	}
	public void setStartingSpe(String startingSpe) {
		this.startingSpe = startingSpe;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getDestinationSpe() {
		return destinationSpe;
	}
	public void setDestinationSpe(String destinationSpe) {
		this.destinationSpe = destinationSpe;
	}
	public String getGenerationDate() {
		return generationDate;
	}
	public void setGenerationDate(String generationDate) {
		this.generationDate = generationDate;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
