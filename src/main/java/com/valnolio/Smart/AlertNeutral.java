/*
 * Callback for a dialog's neutral button, with the dialog and id.
 */
package com.valnolio.Smart;

import android.content.DialogInterface;

public interface AlertNeutral {
	public void NeutralMathod(DialogInterface dialog, int id);
}
