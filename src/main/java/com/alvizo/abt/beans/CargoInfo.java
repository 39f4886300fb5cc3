/*
 * Mutable cargo record with private fields and one getter and setter each, covering places with
 * their prefixes, quantity, type, phone, price, delivery date and id. Unlike the Gson models
 * beside it, it has no @Expose annotations. Each accessor stores or returns its value unchanged.
 */
package com.alvizo.abt.beans;

import java.util.Date;

public class CargoInfo {
	private String starting;//发货地
	private String startingSep;//发货地前缀
	private String destination;//目的地
	private String destinationSep;//目的地前缀
	private String count;//货物数量
	private String cargoType;//货物类型
	private String phone;//发货人号码
	private String price;//价格
	/**
	 * The Date is kept by reference, because setDeliverDate does not copy it, so later changes to
	 * the passed object show here.
	 */
	private Date deliverDate;//要求收货日期
	/**
	 * cargoId is an int, so it reads 0 until set, while the other fields read null.
	 */
	private int cargoId;//货物编号
	
	public String getStarting() {
		return starting;
	}
	public void setStarting(String starting) {
		this.starting = starting;
	}
	public String getStartingSep() {
		return startingSep;
	}
	public void setStartingSep(String startingSep) {
		this.startingSep = startingSep;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getDestinationSep() {
		return destinationSep;
	}
	public void setDestinationSep(String destinationSep) {
		this.destinationSep = destinationSep;
	}
	public Date getDeliverDate() {
		return deliverDate;
	}
	public void setDeliverDate(Date deliverDate) {
		this.deliverDate = deliverDate;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCargoType() {
		return cargoType;
	}
	public void setCargoType(String cargoType) {
		this.cargoType = cargoType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getCargoId() {
		return cargoId;
	}
	public void setCargoId(int cargoId) {
		this.cargoId = cargoId;
	}
}
