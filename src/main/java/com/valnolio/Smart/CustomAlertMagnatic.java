/*
 * Callbacks with no arguments for a custom dialog's positive and negative actions.
 */
package com.valnolio.Smart;

public interface CustomAlertMagnatic {
	void PositiveMethod();
	void NegativeMethod();
}
