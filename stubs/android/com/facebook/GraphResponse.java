/*
 * Stand-in for the Facebook SDK, which cannot be had here. Made by the stand-in's GraphRequest from
 * the account a test gave.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer of a graph request as one JSON object (the friends under "data").
 */
public class GraphResponse {

	private final JSONObject mJSONObject;

	GraphResponse(JSONObject jsonObject) {
		mJSONObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}
}
