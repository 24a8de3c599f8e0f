/*
 * Mutable tag and url pair, both null until set. toString gives "ServerUrl [tag=..., url=...]",
 * printing "null" for any field never set.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * A tagged setting sent by the server, such as BASE_URL with its value in url.
 */
public class ServerUrl {

	private String tag;
	private String url;

	public ServerUrl() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ServerUrl [tag=" + tag + ", url=" + url + "]";
	}

}
