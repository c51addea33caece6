package com.valnolio.common;

import android.content.Context;

import com.valnolio.weservice.ResponseValidator;

import org.json.JSONObject;

/**
 * Base of the data providers: the answer checks of ResponseValidator plus the posts check.
 */
public class LGOMPagingProvider extends ResponseValidator {

	public LGOMPagingProvider(Context context) {
		super(context);
	}

	/**
	 * Like validateResponse, but 204 (no post to show) is also accepted, since that answer still
	 * carries pendingRequest and isVerdict.
	 */
	public boolean validatePostsResponse(JSONObject response) {
		// validateResponse always runs first; when it accepts, the 204 check is skipped.
		return validateResponse(response) || getResponseCode() == 204;
	}
}
