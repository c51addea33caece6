/*
 * Callback with no arguments for a custom dialog's neutral action.
 */
package com.valnolio.Smart;

public interface CustomAlertNeutral {
	void NeutralMethod();
}
