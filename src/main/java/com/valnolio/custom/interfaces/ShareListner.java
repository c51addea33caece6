package com.valnolio.custom.interfaces;

/**
 * The type string tells the handler how to read the untyped data.
 */
public interface ShareListner {

	/**
	 * Calls when share option is selected
	 */

	public void onClick(String title, Object data, String type);
}
