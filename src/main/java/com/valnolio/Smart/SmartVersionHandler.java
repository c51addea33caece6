package com.valnolio.Smart;

/**
 * Callbacks for the first installation and for upgrades of the application.
 */
public interface SmartVersionHandler {

	/**
	 * This method will call automatically when Application is installed first time 
	 */
	void onInstalling(SmartApplication smartApplication);

	/**
	 * This method will call automatically when Application is upgraded.
	 * @param oldVersion
	 *            Old version number
	 * @param newVersion
	 *            New version number
	 */
	void onUpgrading(int oldVersion, int newVersion, SmartApplication smartApplication);
}
