/*
 * Runs SQL for the rest of the program against a SQLite database opened from the bare
 * "jdbc:sqlite:" URL, sharing one lazily opened connection across all calls until clearDB closes
 * it. Scripts and schemas are first split into single statements by DBSQLAnalyzer. executeDBSchema
 * commits its statements as one batch so later calls can use the tables. executeDBScript rolls
 * back whatever it ran and returns only the last statement's result set as a DataTable.
 * getStructureByType reads tables or views, with their columns and primary keys, from the
 * connection's metadata.
 */
package cactus.db;

import cactus.util.DBStatementInterrupter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedList;

public class DBConnection {
	final String url = "jdbc:sqlite:";
	private Connection conn=null;

	/**
	 * Closing and forgetting the connection means the next call opens a new one from the same URL.
	 */
	public void clearDB() {
		disconnect();
	}

	public DBSchemaResult executeDBSchema(String schema) throws SQLException {
		LinkedList<String> sql = DBSQLAnalyzer.separateSQLStatements(schema,';');

		connect();
		// With auto-commit off, the whole batch is one transaction that is either committed or
		// rolled back together.
		conn.setAutoCommit(false);

		int[] result = null;

		try (Statement statements = conn.createStatement();){
			for(String command : sql) {
				statements.addBatch(command);
			}
			result = statements.executeBatch();
			conn.commit();
		}
		catch(SQLException e) {
			// A failed schema leaves none of its statements behind for the next commit.
			conn.rollback();
			throw e;
		}
		return new DBSchemaResult(result);
	}

	public DBScriptResult executeDBScript(String script) throws SQLException {
		LinkedList<String> sql = DBSQLAnalyzer.separateSQLStatements(script,';');
		// A null script, or one holding only comments, returns OK with an empty table without
		// opening the connection.
		if(sql.isEmpty()) {
			return new DBScriptResult(DBSQLResultStatus.OK,new DataTable());
		}
		
		ResultSet result=null;
		DataTable dataTable=null;

		try {
			connect();
			conn.setAutoCommit(false);
			
			try (
				Statement statement = conn.createStatement();
			){
				synchronized(statement) {
					new DBStatementInterrupter( 7000,statement).start();
					
					for(String command : sql) {
						statement.execute(command);
						// Each statement overwrites result, so only the last one counts; if it is
						// not a query, result is null, dataTable stays null and hasDataTable
						// reports false.
						result = statement.getResultSet();
					}
					if(result!=null)
					{
						dataTable=new DataTable();
						ResultSetMetaData metaData = result.getMetaData();
						int columnCount = metaData.getColumnCount();
						String[] header=new String[columnCount];
						// JDBC columns are numbered from 1, so column i goes into array slot i-1.
						for(int i=1;i<=columnCount;i++) {
							header[i-1]=metaData.getColumnName(i);
						}
						dataTable.setHeader(header);
						while(result.next()) {
							String[] row = new String[columnCount];
							for(int i=1;i<=columnCount;i++) {
								row[i-1]=result.getString(i);
							}
							dataTable.addRow(row);
						}
					}
				}
			}
		}
		finally {
			// The rollback runs on success too, so no script change outlives the call and each
			// script sees only what executeDBSchema committed.
			conn.rollback();
		}
		return new DBScriptResult(DBSQLResultStatus.OK,dataTable);
	}
	
	private void connect() throws SQLException {
		if(conn==null) {
			conn=DriverManager.getConnection(url);
		}
	}
	private void disconnect() {
		try {
			if(conn!=null) {
				conn.close();
			}
		}
		catch(SQLException e) {
			;
		}
		finally {
			conn=null;
		}
		
	}

	/**
	 * type is compared with TABLE_TYPE, such as "TABLE" or "VIEW". Catalog "system" and the view
	 * "dual" are skipped.
	 */
	public LinkedList<DBStructureInfo> getStructureByType(String type) throws SQLException {
		LinkedList<DBStructureInfo> result = new LinkedList<>();
		if(conn == null) {
			connect();
		}
        DatabaseMetaData md = conn.getMetaData();
        try(ResultSet rs = md.getTables(null,null,"%",null)){
        	while(rs.next()) {
        		if(type.equals(rs.getString("TABLE_TYPE"))) {
        			if("system".equals(rs.getString("TABLE_CAT"))) continue;
        			
        			String tableName=rs.getString("TABLE_NAME");
        			
        			if("VIEW".equals(type) && "dual".equals(tableName))continue;
        			
        			DBStructureInfo ti=new DBStructureInfo(tableName);
        			result.add(ti);

					try(ResultSet columns=md.getColumns(null,null,tableName, null)){
						while (columns.next()){
							String columnName=columns.getString("COLUMN_NAME");
							String datatype=columns.getString("TYPE_NAME");
							int sqlType=columns.getInt("DATA_TYPE");
							String columnsize=columns.getString("COLUMN_SIZE");
							String isNullable=columns.getString("IS_NULLABLE");
							String def=columns.getString("COLUMN_DEF");
							// CHAR and VARCHAR get their size appended, e.g. "VARCHAR(20)".
							ti.addCoulmn(columnName,datatype + ((sqlType==Types.CHAR || sqlType==Types.VARCHAR)?"("+columnsize+")":""),"YES".equals(isNullable),def);
						}
					}

					try(ResultSet PK=md.getPrimaryKeys(null,null,tableName)){
						while (PK.next()){
							ti.togglePK(PK.getString("COLUMN_NAME"));
						}
					}
        		}
        	}
        }
		return result;
	}
}
