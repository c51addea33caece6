/*
 * Holds two shared, mutable static string-to-string maps, both starting empty.
 */
package com.valnolio.caching;

import java.util.HashMap;

public class LGOMCachingConstants {
	public static HashMap<String, String> unNormalizeFields = new HashMap<String, String>() {
	};

	public static HashMap<String, String> unRepetedFields = new HashMap<String, String>() {
	};
}
