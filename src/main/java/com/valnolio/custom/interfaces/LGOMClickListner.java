/*
 * Click callback that delivers a URL together with its title string.
 */
package com.valnolio.custom.interfaces;

public interface LGOMClickListner {

	public void onClick(String url, String title);
}
