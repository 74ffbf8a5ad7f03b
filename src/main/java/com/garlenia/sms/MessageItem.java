/*
 * Plain serializable data holder for one SMS record. The no-arg constructor leaves the three int
 * fields at 0 and both strings null until the setters fill them, and the getters return the fields
 * unchanged.
 */
package com.garlenia.sms;

import java.io.Serializable;

public class MessageItem implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String phone;
	private int protocol;
	private String body;
	private int type;
	
	public MessageItem() {
		
	}

	public String getBody() {
		return body;
	}

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public int getProtocol() {
		return protocol;
	}

	public int getType() {
		return type;
	}

	public void setBody(String pBody) {
		this.body = pBody;
	}

	public void setId(int pId) {
		this.id = pId;
	}

	public void setPhone(String pPhone) {
		this.phone = pPhone;
	}

	public void setProtocol(int pProtocol) {
		this.protocol = pProtocol;
	}

	public void setType(int pType) {
		this.type = pType;
	}
	
	 @Override
	  public String toString() {
	    // Produces one semicolon-separated line, e.g. "id = 3;type = 1;protocol = 0;phone =
	    // null;body = hi", with unset strings printed as null.
	    return "id = " + id + ";type = " + type +";protocol = "+ protocol
	    		+";phone = "+phone+";body = "+body;
	  }

}
