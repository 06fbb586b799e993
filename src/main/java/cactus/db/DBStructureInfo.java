/*
 * Describes one table or view by name and an ordered list of its columns, as getStructureByType
 * fills it. addCoulmn keeps the first of any names that differ only in case and starts every
 * column as non-key. togglePK flips the key flag of each column matching its name regardless of
 * case, so two calls for the same column clear it again.
 */
package cactus.db;

import java.util.LinkedList;
import java.util.List;

public class DBStructureInfo {
	final private String name;
	final private List<DBColumnInfo> columns = new LinkedList<>();

	public DBStructureInfo(String tableName) {
		this.name =tableName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, so callers see later additions.
	 */
	public List<DBColumnInfo> getColumns() {
		return columns;
	}


	public static class DBColumnInfo{
		final String name;
		final String type;
		final boolean is_null;
		final String defaultValue;
		/**
		 * Left non-final because togglePK changes it after construction.
		 */
		boolean is_PK;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public boolean isIs_null() {
			return is_null;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public boolean isIs_PK() {
			return is_PK;
		}

		public DBColumnInfo(String name, String type, boolean is_null, String defaultValue, boolean is_PK) {
			this.name = name;
			this.type = type;
			this.is_null = is_null;
			this.defaultValue = defaultValue;
			this.is_PK = is_PK;
		}
	}


	public void addCoulmn(String name, String type, boolean is_null, String defaultVal){
		if(name==null)return;
		String lwrName=name.toLowerCase();

		for(DBColumnInfo s:columns)
		{
			if(s.getName().toLowerCase().equals(lwrName))
				return;
		}
		
		this.columns.add(new DBColumnInfo(name, type, is_null, defaultVal,false));
	}

	public void togglePK(String colName) {
		String lwrName=colName.toLowerCase();
		for(DBColumnInfo s:columns)
		{
			if(s.getName().toLowerCase().equals(lwrName))
				s.is_PK=!s.is_PK;
		}
	}
}
