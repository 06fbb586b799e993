/*
 * Base SQL result that holds only a status, fixed when it is built.
 */
package cactus.db;

public class DBSQLResult {
	private final DBSQLResultStatus status;
	public DBSQLResult(DBSQLResultStatus status){
		 this.status=status;
	}

	public DBSQLResultStatus getStatus() {
		return status;
	}
}
