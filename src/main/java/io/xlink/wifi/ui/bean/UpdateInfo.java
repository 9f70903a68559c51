/*
 * Holds an update's app name, version, description and url as plain fields with getters and
 * setters.
 */
package io.xlink.wifi.ui.bean;

public class UpdateInfo {

	private String appname;
	private String version;
	private String description;
	private String url;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Unlike the other setters, this one returns the value it has just stored.
	 */
	public String setVersion(String version) {
		return this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
