/*
 * Single-method callback interface that is handed a ContentValues of insert values.
 */
package com.valnolio.caching;

import android.content.ContentValues;

public interface LGOMCachingInsertListener {
	void onBeforeInsert(ContentValues objCVInsertValues);
}
