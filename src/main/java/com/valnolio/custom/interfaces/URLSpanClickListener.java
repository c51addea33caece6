/*
 * Callback that receives the URL string of a clicked link.
 */
package com.valnolio.custom.interfaces;

public interface URLSpanClickListener {
	void onClick(String url);
}
