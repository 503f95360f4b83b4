/*
 * Describes one table with the non-null text columns value and time, built through TableSchema for
 * the given folder and name, and keeps the schema version.
 */
package com.valnovio.impp.storage;

import java.util.HashMap;

public class HistoryStore {

	private final int version;
	private final TableSchema table;

	public HistoryStore(String dbDir, String tablename, int version) {
	    HashMap<String, String> columns = new HashMap<String, String>();
	
	    columns.put("value", "text not null");
	    columns.put("time", "text not null");
	
	    table = new TableSchema(dbDir, tablename, columns);
	    this.version = version;
	}
}
