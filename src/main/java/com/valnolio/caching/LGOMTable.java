package com.valnolio.caching;

/**
 * A cached table, known by its name.
 */
public class LGOMTable {
	private String mTableName;

	public LGOMTable(String tableName) {
		// Set only here; the class has no setter.
		mTableName = tableName;
	}

	public String getTableName() {
		return mTableName;
	}
}
