/*
 * Callbacks for a dialog's positive and negative buttons, with the button id.
 */
package com.valnolio.Smart;

import android.content.DialogInterface;

public interface AlertMagnatic {
	public void PositiveMethod(DialogInterface dialog, int id);
	public void NegativeMethod(DialogInterface dialog,int id);
}
