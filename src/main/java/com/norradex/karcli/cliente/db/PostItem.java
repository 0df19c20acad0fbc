/*
 * One queued post: the id the database assigned, the target URL, and the request data already
 * turned into a string. Only code in the db package can set the id.
 */
package com.norradex.karcli.cliente.db;

public class PostItem {
	private long id;
	private String url;
	private String dataString;

	public long getId() {
		return id;
	}

	void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDataString() {
		return dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}
}
