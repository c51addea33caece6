/*
 * Raw ArrayList meant to hold LGOMTable elements, with typed lookup by index or by table name.
 */
package com.valnolio.caching;

import java.util.ArrayList;

public class LGOMArrayList extends ArrayList {

	// ----------------------------------------------------------------------
	// ----- PUBLIC METHODS -------------------------------------------------
	// ----------------------------------------------------------------------
	public LGOMTable get(int index) {
		return (LGOMTable) super.get(index);
	}

	/**
	 * Linear scan that returns the first table whose name equals tblName, or null when none
	 * matches or the list is empty.
	 */
	public LGOMTable get(String tblName) {
		for (int i = 0, size = size(); i < size; i++) {
			if (((LGOMTable) super.get(i)).getTableName().equals(tblName)) {
				return (LGOMTable) super.get(i);
			}
		}
		return null;
	}
}
