/*
 * Holds one log record as written to or read from LogDbHelper. The id and datetime setters are
 * package-private, so only the db package can set them. A new item is stamped with the time it was
 * created, which is what addItem stores.
 */
package com.norradex.karcli.cliente.db;

import java.util.Date;

public class LogItem {
	private long id;
	private Date datetime = new Date();
	private String type;
	private String source;
	private String function;
	private String message;

	public long getId() {
		return id;
	}

	void setId(long id) {
		this.id = id;
	}

	public Date getDatetime() {
		return datetime;
	}

	void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
