/*
 * Click callback contract that hands the implementer one string payload.
 */
package com.valnolio.custom.interfaces;

public interface CustomClickListner {

	public void onClick(String data);
}
