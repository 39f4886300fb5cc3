/*
 * Gson model of an order that holds places with their prefixes, a count, a generation date, an
 * order id and a cargo id, all as strings.
 */
package com.alvizo.abt.beans;

import com.google.gson.annotations.Expose;

/**
 * 当前订单实体类
 *
 */
public class CurrentOrder {
	@Expose
	public String starting;//发货地
	@Expose
	public String destination;//目的地
	@Expose
	public String count;//货物数量
	@Expose
	public String generationDate;//生成日期
	@Expose
	public String startingSpe;//发货地前缀
	@Expose
	public String destinationSpe;
	@Expose
	public String orderId;//订单号
	@Expose
	public String cargoId;//货物号
}
