/*
 * Callback contract with a single no-argument notification method.
 */
package com.valnolio.custom.interfaces;

public interface AlphaListener {
	public void onAlphaListener();
}
