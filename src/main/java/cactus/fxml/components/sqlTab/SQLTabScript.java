package cactus.fxml.components.sqlTab;

import cactus.db.DataTable;

/**
 * Script tabs carry a test data table alongside their SQL.
 */
public interface SQLTabScript {
	// This interface organises all implementations of SQLTabs into ones that are semantically scripts or not.
	
	boolean hasTestData();
	DataTable getTestData();

	void setTestData(DataTable testData);
}
