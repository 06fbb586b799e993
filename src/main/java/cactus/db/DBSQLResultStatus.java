/*
 * Outcome of a SQL call; DBConnection only ever reports OK.
 */
package cactus.db;

enum DBSQLResultStatus{
	OK,Error;
}
