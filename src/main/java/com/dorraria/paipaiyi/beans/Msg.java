/*
 * Mutable message bean with string id, creation time and content; each field has a plain getter
 * and setter and starts out null.
 */
package com.dorraria.paipaiyi.beans;

/**
 * 消息
 */
public class Msg {
	private String id;
	private String ctime;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
