/*
 * Mutable bean with a no-argument constructor and a getter and setter per field; id starts at 0
 * and message at null, which toString prints as "null".
 */
package com.gallebex.pharmadeal.response.data;

/**
 * One logged push message: its id and text.
 */
public class PushMsgLog {

	private int id;
	private String message;

	public PushMsgLog() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "PushMsgLog [id=" + id + ", message=" + message + "]";
	}

}
