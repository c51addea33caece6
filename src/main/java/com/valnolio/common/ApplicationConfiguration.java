package com.valnolio.common;

/**
 * Settings of this build: the web service address and the GCM sender id, each read from a system
 * property.
 */
public class ApplicationConfiguration {

	/**
	 * The one address every web service call is posted to; by default the replacement server on
	 * this machine.
	 */
	public static String getServiceUrl() {
		// Read on every call, so a property set at any time before a call changes the address.
		return System.getProperty("lgom.service.url", "http://127.0.0.1:8765/service");
	}

	/**
	 * The GCM sender id. No project is registered for this build, so it is empty unless the
	 * "lgom.gcm.project.id" property gives one.
	 */
	public static String getGCMProjectId() {
		return System.getProperty("lgom.gcm.project.id", "");
	}
}
