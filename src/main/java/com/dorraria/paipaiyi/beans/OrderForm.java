/*
 * Mutable order bean whose fields are all strings. AppClient.getOrderFormList fills it through
 * fastjson's JSON.parseArray, which sets each field through its setter. A JSON key that no setter
 * matches is skipped, and any field the response lacks stays null.
 */
package com.dorraria.paipaiyi.beans;

/**
 * 订单
 */
public class OrderForm {
	private String id;
	private String ctime;
	private String ftime;
	/**
	 * Price and balance are kept as the raw strings received; nothing here parses them, so numeric
	 * checks are up to the code that reads them.
	 */
	private String price;
	/**
	 * The underscore carries into the accessor names getWord_count and setWord_count, which are
	 * the property names fastjson binds to.
	 */
	private String word_count;
	private String content;
	private String balance;
	private String picurl;
	private String translation;
	private String linkurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getWord_count() {
		return word_count;
	}

	public void setWord_count(String word_count) {
		this.word_count = word_count;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
}
