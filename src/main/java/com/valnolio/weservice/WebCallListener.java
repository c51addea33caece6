/*
 * Callback for a web call; registration reports progress 100, then completion with null data.
 */
package com.valnolio.weservice;

import java.util.ArrayList;
import java.util.HashMap;

public interface WebCallListener {
	public void onCallComplete(int serviceCode, String message, ArrayList<HashMap<String, String>> data, Object object);
	public void onProgressUpdate(int progress);
}
