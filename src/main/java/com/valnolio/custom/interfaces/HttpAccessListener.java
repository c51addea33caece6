package com.valnolio.custom.interfaces;

/**
 * Receives credentials as plain strings when a login is requested.
 */
public interface HttpAccessListener {

	/**
	 * Called on login with user credentials
	 * 
	 * @param userName
	 *            {@link String}
	 * @param passWord
	 *            {@link String}
	 */
	public void onLogin(String userName, String passWord);
}
