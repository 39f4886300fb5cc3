/*
 * Has only getters, so content and dateCreated are set by the JSON parser through field
 * reflection.
 */
package com.alvizo.abt.beans;

/**
 * 消息列表中的一条消息（Gson 对象）：内容和日期。
 */
public class MessageListInfo {
	private String content;// 消息内容
	private String dateCreated;// 日期

	public String getContent() {
		return content;
	}

	public String getDateCreated() {
		return dateCreated;
	}
}
