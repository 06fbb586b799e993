/*
 * Result of a schema run, always built with status OK.
 */
package cactus.db;

public class DBSchemaResult extends DBSQLResult {
	public DBSchemaResult( int[] batchResult) {
		super(DBSQLResultStatus.OK);
	}
}
