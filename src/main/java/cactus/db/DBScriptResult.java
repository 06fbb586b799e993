/*
 * Script result that carries the rows of the script's last query, or no table when that statement
 * returned none.
 */
package cactus.db;

public class DBScriptResult extends DBSQLResult {
	private DataTable dataTable;

	public DBScriptResult(DBSQLResultStatus status, DataTable dataTable) {
		super(status);
		this.dataTable = dataTable;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public boolean hasDataTable() {
		return dataTable!=null;
	}


}
