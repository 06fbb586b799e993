/*
 * UI tests of building the schema tab and running script tabs, driven through the application the
 * base class starts once per test class. Tests share that application, so tabs and state carry
 * over from one test to the next. Those that query data start with build(SCHEMA). The exact log
 * comparisons rely on each build or run starting a fresh event log, and results are read back
 * through the log, the structure tree, the result and test tables, and the dialogs.
 */
package cactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cactus.db.DataTable;
import cactus.fxml.components.resultView.ResultView;
import cactus.fxml.components.sqlTab.SQLTabUserScript;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class BuildRunTest extends AppTestBase {

    /**
     * One table with two rows and a view over it; the doubled quote in the second row stores a
     * single one. The constant is package-private, so ProjectTest builds the same schema.
     */
    static final String SCHEMA = "CREATE TABLE t(id INTEGER PRIMARY KEY, name VARCHAR(10) NOT NULL DEFAULT 'x');"
            + " INSERT INTO t VALUES(1,'a'); INSERT INTO t VALUES(2,'O''Brien');"
            + " CREATE VIEW v AS SELECT name FROM t;";

    /**
     * Index 0 is the Tables group and index 1 the Views group of the structure tree.
     */
    private TreeItem<?> treeRoot(int index) {
        return (TreeItem<?>) lookup("#treeViewStructureView").queryAs(TreeView.class).getRoot().getChildren().get(index);
    }

    /**
     * Returns the labels under a tree node, such as the four property lines of a column.
     */
    private List<Object> values(TreeItem<?> item) {
        return item.getChildren().stream().map(TreeItem::getValue).collect(Collectors.toList());
    }

    @Test
    void buildShowsTablesViewsAndColumns() {
        build(SCHEMA);
        // The log is compared whole, so a successful build writes exactly these three lines.
        assertEquals("Build process started!\nDatabase created.\nSchema created.\n", log());
        assertEquals("Tables (1)", treeRoot(0).getValue());
        assertEquals("Views (1)", treeRoot(1).getValue());
        TreeItem<?> table = treeRoot(0).getChildren().get(0);
        assertEquals("t", table.getValue());
        // Columns come in declaration order. id has no NOT NULL, so it reads as nullable even
        // though it is the primary key.
        assertEquals(List.of("Type: INTEGER", "Default: null", "Is Nullable: YES", "Is Primary Key: YES"),
                values(table.getChildren().get(0)));
        // The type keeps its length, the default keeps its quotes, and NOT NULL shows as Is
        // Nullable: NO.
        assertEquals(List.of("Type: VARCHAR(10)", "Default: 'x'", "Is Nullable: NO", "Is Primary Key: NO"),
                values(table.getChildren().get(1)));
        assertEquals(List.of("name"), values(treeRoot(1).getChildren().get(0)));
        assertTrue(!lookup("#btnRun").query().isDisabled());
    }

    @Test
    void badSchemaNamesAndSelectsItsTab() {
        build("CREATE TABLE broken(;");
        // The error line names the tab whose script failed.
        assertTrue(log().startsWith("Build process started!\nDatabase created.\nError (User scheme)> "), log());
        assertEquals("User scheme", tabPane().getSelectedSQLTab().getName());
        // After the failed build, the Tables group shows no count.
        assertEquals("Tables", treeRoot(0).getValue());
    }

    @Test
    void runShowsRowsAndKeepsNoChange() {
        build(SCHEMA);
        run("INSERT INTO t VALUES(3,'c'); SELECT * FROM t;");
        // Only the SELECT is reported: two columns and three rows, counting the row just inserted.
        assertTrue(log().matches("Execution time: \\d+\\.\\d{3} sec\nNo columns: 2\nNo rows: 3\n"), log());
        clickOn("Result");
        assertEquals(3, lookup("#tableResult").queryAs(TableView.class).getItems().size());
        run("SELECT count(*) AS n FROM t;");
        // Each run starts from the built schema, so the INSERT of the run before is gone and
        // count(*) gives 2, not 3.
        assertEquals(List.of("2"), List.of(resultRow(0)));
        run("DELETE FROM t;");
        // A statement with no result set ends the log with the no-data marker.
        assertTrue(log().endsWith("- no data -\n"), log());
        run("SELEC 1;");
        assertTrue(log().startsWith("Error in script:\n"), log());
    }

    @Test
    void runNeedsBuiltSchemaAndScriptTab() {
        build(SCHEMA);
        selectTab("User scheme");
        type(KeyCode.F5);
        // F5 on the schema tab brings up this dialog instead of running it.
        assertEquals("The schema cannot be run. Only scripts can be run!", dialogText());
        clickOn("Close");
        // Editing a schema drops the build.
        setText(SCHEMA + " -- changed");
        selectTab("SQL script");
        type(KeyCode.F5);
        assertEquals("The script cannot be run before the schema is built!", dialogText());
        clickOn("Close");
    }

    @Test
    void runChecksResultAgainstTestData() {
        build(SCHEMA);
        DataTable expected = new DataTable();
        expected.setHeader(new String[]{"name"});
        expected.addRow(new String[]{"a"});
        expected.addRow(new String[]{"O'Brien"});
        // Tab index 1 is the SQL script tab; its expected result is the two names in id order.
        interact(() -> ((SQLTabUserScript) tabPane().getSQLTabs().get(1)).setTestData(expected));

        run("SELECT name FROM t ORDER BY id;");
        // The result equals the test data, so the log ends with the pass banner.
        assertTrue(log().endsWith("TEST PASSED!\n=================================\n\n"), log());
        clickOn("Test");
        assertEquals("TEST PASSED", lookup("#dataViewStatusLabel").queryLabeled().getText());
        assertEquals(2, lookup("#tableTest").queryAs(TableView.class).getItems().size());

        run("SELECT name FROM t ORDER BY id DESC;");
        // The same rows in the other order fail, so row order counts in the comparison.
        assertTrue(log().contains("\nData doesn't match.\n=================================\nTEST FAILED!\n"), log());
        assertEquals("TEST FAILED", lookup("#dataViewStatusLabel").queryLabeled().getText());
        run("SELECT id, name FROM t;");
        // An extra column is reported together with the first column whose name differs.
        assertTrue(log().contains("\nColumn sizes not matching.\nBad column name at position 0. Expected: name,but found: id\n"), log());
        run("SELECT name FROM t WHERE id = 1;");
        // One row against two expected fails on the row count.
        assertTrue(log().contains("\nRow count not matching.\n=="), log());
    }

    @Test
    void resultAndTestButtonsFollowSelectedTab() {
        build(SCHEMA);
        DataTable expected = new DataTable();
        expected.setHeader(new String[]{"name"});
        // Both new tabs get a header but no rows, and only the first is run below.
        List<SQLTabUserScript> tabs = new ArrayList<>();
        interact(() -> {
            for (int i = 0; i < 2; i++) {
                tabs.add(new SQLTabUserScript());
                tabs.get(i).setTestData(expected);
                tabPane().addTab(tabs.get(i));
            }
        });
        selectTab(tabs.get(0).getName());
        setText("SELECT name FROM t;");
        press(KeyCode.F5);
        // The buttons are looked up once; the same nodes follow whichever tab is selected.
        javafx.scene.Node result = lookup("#btnResultView").query();
        javafx.scene.Node test = lookup("#btnTestView").query();
        selectTab("User scheme");
        assertTrue(!result.isVisible() && !test.isVisible());
        selectTab(tabs.get(0).getName());
        assertTrue(result.isVisible() && test.isVisible() && !test.isDisabled());
        selectTab(tabs.get(1).getName());
        // The second tab has test data but was never run, and its Test button stays disabled.
        assertTrue(result.isVisible() && test.isVisible() && test.isDisabled());
    }

    @Test
    void resultViewTakesDataBeforeItIsShown() {
        List<Throwable> errors = new ArrayList<>();
        interact(() -> {
            Thread fx = Thread.currentThread();
            Thread.UncaughtExceptionHandler handler = fx.getUncaughtExceptionHandler();
            // Collects anything thrown on the FX thread while a ResultView that was never shown
            // takes an empty table.
            fx.setUncaughtExceptionHandler((t, e) -> errors.add(e));
            new ResultView().setResultDataTable(new DataTable());
            // Queued behind any work the call above posted, so the original handler comes back
            // only after that work has run.
            Platform.runLater(() -> fx.setUncaughtExceptionHandler(handler));
        });
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals(List.of(), errors);
    }

    @Test
    void longScriptCanBeStopped() {
        build(SCHEMA);
        selectTab("SQL script");
        // A recursive CTE with no end, so the run goes on until it is stopped.
        setText("WITH RECURSIVE c(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM c) SELECT count(*) FROM c;");
        type(KeyCode.F5);
        // The question comes after 7 s.
        waitUntil(() -> lookup("Yes").tryQuery().isPresent());
        assertEquals("Script is running too long.\n Do you want to stop execution?", dialogText());
        clickOn("Yes");
        waitUntil(() -> !lookup("#SpinnerPane").query().isVisible());
        // A stopped run is logged as a script error.
        assertTrue(log().startsWith("Error in script:\n"), log());
    }

    @Test
    void doubleClickOnTableRunsSelectInNewTab() {
        build(SCHEMA);
        // Expanding the Tables group puts the table's node in the tree, so it can be clicked.
        interact(() -> treeRoot(0).setExpanded(true));
        doubleClickOn(from(lookup("#treeViewStructureView")).lookup("t").queryAs(javafx.scene.Node.class));
        // The new tab runs its query by itself, and the log reports the two rows of t.
        waitUntil(() -> log().contains("No rows: 2"));
        assertEquals("t", tabPane().getSelectedSQLTab().getName());
        // The tab is named after the table and holds a SELECT of all its columns.
        assertEquals("SELECT * FROM t;\n", tabPane().getSelectedSQLTab().getSQL());
        assertTrue(lookup("#_AnchorPaneResultView").query().isVisible());
        assertEquals(List.of("1", "a"), List.of(resultRow(0)));
    }
}
