/*
 * Receives a service call's results and progress, declaring the same methods as WebCallListener.
 */
package com.valnolio.weservice;

import java.util.ArrayList;
import java.util.HashMap;

public interface CacheCallListener {
	public void onCallComplete(int serviceCode, String message, ArrayList<HashMap<String, String>> data, Object object);
	public void onProgressUpdate(int progress);
}
