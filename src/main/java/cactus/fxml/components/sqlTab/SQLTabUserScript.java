/*
 * A user-created SQL script tab that is closable, renameable and visible by default. It can hold
 * an optional DataTable of test data, which is written under the "testdata" key when the tab is
 * saved to JSON and read back whenever that key is present.
 */
package cactus.fxml.components.sqlTab;

import cactus.db.DataTable;

import org.json.JSONObject;

public class SQLTabUserScript extends SQLTab implements SQLTabScript {

    /**
     * Shared by all instances and never reset, so the first tab created gets the plain name and
     * later tabs are numbered from 2 upward.
     */
    static int userScriptID = 0;

    /**
     * Null means there is no test data; hasTestData and getJSON both rely on that.
     */
    private DataTable testData = null;

    @Override
    protected String suggestName() {
        if (userScriptID == 0) {
            userScriptID++;
            return "SQL script";
        }
        // Pre-increment: the first call leaves the counter at 1, so the second call returns "SQL
        // script (2)".
        return "SQL script (" + ++userScriptID + ")";
    }

    @Override
    protected String getLabelString() {
        return "USER SCRIPT";
    }

    @Override
    public boolean getDefaultIsClosable() {
        return true;
    }

    @Override
    public boolean getDefaultIsHidden() {
        return false;
    }

    @Override
    public boolean getDefaultIsRenameable() {
        return true;
    }

    @Override
    protected String getDefaultLabelIconGlyphName() {
        return "CODE";
    }

    @Override
    public SQLTabType getType() {
        return SQLTabType.UserScript;
    }

    @Override
    public boolean hasTestData() {
        return testData != null;
    }

    @Override
    public DataTable getTestData() {
        return testData;
    }

    @Override
    public void setTestData(DataTable dataTable) {
        testData = dataTable;
    }

    @Override
    public JSONObject getJSON() {
        JSONObject json = super.getJSON();
        if (hasTestData()){
            json.put("testdata", getTestData().toJSON());
        }
        return json;
    }

    @Override
    protected void instantiateFromJSON(JSONObject json) {
        super.instantiateFromJSON(json);
        if (json.has("testdata")) {
            setTestData(DataTable.fromJSON((JSONObject) json.get("testdata")));
        }
    }
}
