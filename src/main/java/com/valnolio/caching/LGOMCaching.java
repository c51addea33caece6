package com.valnolio.caching;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns web service JSON into rows (key to value as text) and keeps rows in a SQLite database of
 * its own, a table per name, every column TEXT.
 */
public class LGOMCaching {
	private final String DATABASENAME = "lgomcache.db";
	private Context mContext;

	public LGOMCaching(Context context) {
		mContext = context;
	}

	/**
	 * One row: each key to its value as text; nested arrays and objects as their JSON text.
	 */
	public ArrayList<HashMap<String, String>> parseData(JSONObject data) throws JSONException {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(toRow(data));
		return rows;
	}

	/**
	 * A row for each object of the array.
	 */
	public ArrayList<HashMap<String, String>> parseData(JSONArray data) throws JSONException {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < data.length(); i++) {
			rows.add(toRow(data.getJSONObject(i)));
		}
		return rows;
	}

	/**
	 * Stores the rows of data in table (made, or given new columns, as the keys need) and returns
	 * them. With replace the table's old rows are deleted first, so it holds only these.
	 */
	public ArrayList<HashMap<String, String>> cacheData(JSONObject data, boolean replace, String table) throws JSONException {
		ArrayList<HashMap<String, String>> rows = parseData(data);
		SQLiteDatabase db = mContext.openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE, null);
		db.beginTransaction();
		try {
			StringBuilder columns = new StringBuilder();
			// A new table's columns come from the first row; rows.get(0) always exists because
			// parseData of one object gives exactly one row.
			for (String key : rows.get(0).keySet()) {
				columns.append(columns.length() > 0 ? ", " : "").append(quote(key)).append(" TEXT");
			}
			// An existing table is left as it is; keys it lacks are added as columns row by row
			// below.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (" + columns + ")");

			// LIMIT 0 reads only the column names, no data.
			Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table) + " LIMIT 0", null);
			List<String> existing = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
			cursor.close();
			// The delete runs inside the transaction, so a later failure rolls it back and the old
			// rows stay.
			if (replace) {
				db.execSQL("DELETE FROM " + quote(table));
			}
			for (HashMap<String, String> row : rows) {
				StringBuilder names = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				ArrayList<String> values = new ArrayList<String>();
				for (String key : row.keySet()) {
					// A key the table lacks becomes a new TEXT column; rows stored before hold
					// NULL in it.
					if (!existing.contains(key)) {
						db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(key) + " TEXT");
						existing.add(key);
					}
					names.append(names.length() > 0 ? ", " : "").append(quote(key));
					marks.append(marks.length() > 0 ? ", ?" : "?");
					values.add(row.get(key));
				}
				// Values are bound as arguments; only table and column names are built into the
				// text, each through quote().
				db.execSQL("INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")", values.toArray());
			}
			// Without this mark, endTransaction rolls back every statement above, the delete
			// included.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return rows;
	}

	/**
	 * Runs the caller's query and returns its rows, column name to text. A table that was never
	 * cached gives null (nothing cached yet), so the caller skips its cached copy.
	 */
	public ArrayList<HashMap<String, String>> getDataFromCache(String table, String sql) {
		SQLiteDatabase db = mContext.openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE, null);
		try {
			// sqlite_master lists the database's tables; checking it first keeps the caller's
			// query from failing on a table never made.
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
			boolean cached = cursor.moveToFirst();
			cursor.close();
			if (!cached) {
				return null;
			}
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
			cursor.close();
			return rows;
		} finally {
			db.close();
		}
	}

	private HashMap<String, String> toRow(JSONObject data) throws JSONException {
		HashMap<String, String> row = new HashMap<String, String>();
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			row.put(key, data.getString(key));
		}
		return row;
	}

	private String quote(String name) {
		// Doubling inner quotes keeps any name one identifier: a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
