/*
 * Controller for the main window of a SQL editor, built from an FXML layout: it manages a pane of
 * schema and script tabs, builds a database from the schema tabs and runs the selected script.
 * Build and run work happen on background threads, and every control update is posted back to the
 * JavaFX thread through Platform.runLater. Shared state ties the actions together: isBuilt gates
 * the Run button, lastRunTab gates the Test button, currentWindow remembers which panel the user
 * was looking at, and ApplicationContext's hasChange flag drives the save prompts and the
 * autosaver. window_Load must run first, because it registers the listeners, shortcuts and drag
 * handlers and creates the autosave thread that SaveTempWindow also uses as its lock. Project
 * handling (new, open, drop a .cSQL file, save, save as, exit) always passes through
 * SaveTempWindow before the current tabs are replaced or the stage closes.
 */
package cactus.fxml.mainWindow;

import cactus.ApplicationContext;
import cactus.IApplicationContextFontSizeChanged;
import cactus.IApplicationOnStopListener;
import cactus.ProjectContext;
import cactus.db.DBScriptResult;
import cactus.db.DataTable;
import cactus.fxml.CactusWindow;
import cactus.fxml.components.messageBox.MessageBox;
import cactus.fxml.components.resultView.ResultView;
import cactus.fxml.components.sqlTab.SQLTab;
import cactus.fxml.components.sqlTab.SQLTabInitialScheme;
import cactus.fxml.components.sqlTab.SQLTabScript;
import cactus.fxml.components.sqlTab.SQLTabType;
import cactus.fxml.components.sqlTab.SQLTabUserScheme;
import cactus.fxml.components.sqlTab.SQLTabUserScript;
import cactus.fxml.components.sqlTabPane.ISQLTabChanged;
import cactus.fxml.components.sqlTabPane.ISQLTabPaneAddButtonSelect;
import cactus.fxml.components.sqlTabPane.ISQLTabSelectedTabChanged;
import cactus.fxml.components.sqlTabPane.SQLTabPane;
import cactus.fxml.components.structureView.ITable_ViewDoubleClicked;
import cactus.fxml.components.structureView.StructureView;
import cactus.util.Shortcuts;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableMap;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.fxmisc.richtext.StyleClassedTextArea;

/**
 * Registers itself in window_Load with the tab pane, the structure view and the application
 * context, which is how the listener callbacks implemented below reach it.
 */
public class MainWindow extends CactusWindow implements ISQLTabPaneAddButtonSelect, ISQLTabChanged, IApplicationOnStopListener
        , ISQLTabSelectedTabChanged, ITable_ViewDoubleClicked, IApplicationContextFontSizeChanged {

    /**
     * Which lower panel is shown: EVENT_VIEW uses the event-log pane, while RESULT_VIEW and
     * TEST_VIEW both use the result pane, TEST_VIEW with the test data columns shown.
     */
    enum WindowView {
        EVENT_VIEW,
        RESULT_VIEW,
        TEST_VIEW
    }

    @FXML
    public VBox rootAnchorPane;
    @FXML
    public SQLTabPane _sqlTabPane;
    @FXML
    public Button btnBuild;
    @FXML
    public Button btnRun;
    @FXML
    public VBox SpinnerPane;
    @FXML
    public Label SpinnerPaneText;

    @FXML
    private JFXButton btnResultView;
    @FXML
    private JFXButton btnTestView;

    @FXML
    private VBox _AnchorPaneEventLog;
    @FXML
    private StyleClassedTextArea _textAreaEventLog;

    @FXML
    private Label versionLabel;

    @FXML
    private StructureView treeViewStructureView;

    @FXML
    private AnchorPane _AnchorPaneResultView;
    @FXML
    private ResultView resultView;

    /**
     * Read by the run callback so that after a run the user stays on the kind of panel they had
     * open.
     */
    WindowView currentWindow;

    /**
     * Set only by a successful build and cleared by any schema change, new project or load; while
     * false, Run is disabled and btnRun_click refuses to run.
     */
    private boolean isBuilt = false;
    /**
     * The script tab whose result is currently in resultView; the Test button is enabled only for
     * this tab.
     */
    private volatile SQLTab lastRunTab = null;

    /**
     * The window functions similar like the Constructor, but window controls,
     * required from the FXML of the window are initialized and displayed.
     */
    @Override
    public void window_Load() {
        versionLabel.setText("v" + ApplicationContext.getVersion());
        // Consuming the close request keeps the window open; Exit closes the stage itself only
        // after the save prompt allows it.
        ApplicationContext.get().getPrimaryStage().setOnCloseRequest(event -> {
            event.consume();
            Exit();
        });

        // Resets both states before a session is loaded, which also disables the Run button
        // through updateDisableRunTest.
        setIsBuilt(false);
        setLastRunTab(null);

        // An existing temp session is offered to the user first; declining or a failed load falls
        // back to a fresh default project.
        if (ApplicationContext.get().hasOldSession())
            loadOldSession();
        else
            createDefaultSession();

        // Listeners are added after the initial tabs exist, so change events raised while those
        // tabs were added are not delivered to SQLTabChanged and do not mark the project as
        // changed.
        _sqlTabPane.addListenerSQLTabPaneOnAddButtonSelect(this);
        _sqlTabPane.addListenerSQLTabChanged(this);
        _sqlTabPane.addListenerSQLTabSelectedTabChanged(this);
        treeViewStructureView.addListenerTable_ViewDoubleClicked(this);

        setKeyPressListener();
        setOnDragOver();
        // SaveTempWindow synchronizes on the thread created here, so it relies on this call having
        // run before any save prompt.
        startAutoSaver();

        ApplicationContext.get().addListenerFontSizeChanged(this);

        currentWindow = WindowView.EVENT_VIEW;
    }

    // Save temp window by user decision
    private boolean SaveTempWindow() {
        // Prompts only when there are unsaved changes; returns true when the caller may discard
        // the current project and false when it must stop.
        if (ApplicationContext.get().getHasChange()) {
            // Holding the autosave thread's monitor while the dialog is open; the autosaver itself
            // runs its save inside Platform.runLater on the UI thread, not inside this lock.
            synchronized (savingThread) {
                try {
                    ButtonType buttonType = MessageBox.ShowInformationWithYesNoCancel("Do you want to save current project?", "Save current project");
                    // A closed dialog, a button without data or Cancel all abort the caller's
                    // action; No falls through and discards the changes.
                    if (buttonType == null || buttonType.getButtonData() == null || buttonType.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE)
                        return false;

                    // A save that fails or is cancelled keeps the project open and its temp copy.
                    if (ButtonType.YES.equals(buttonType) && !Save())
                        return false;
                    // Reached after Yes with a successful save or after No; the temp copy is
                    // removed so the next start does not offer it again.
                    deleteTemp();
                    return true;
                } catch (Exception ex) {
                    // Any failure while prompting lets the caller proceed, but without deleting
                    // the temp copy.
                    return true;
                }
            }
        } else {
            // With no unsaved changes the temp copy is dropped without asking.
            deleteTemp();
            return true;
        }
    }

    // Run method for processing of the Run button.
    @FXML
    void btnRun_click(ActionEvent event) {
        // Running needs the schema tables from a successful build; the button is normally already
        // disabled in this state, but keyboard shortcuts and Table_ViewDoubleClicked call this
        // method directly.
        if (!isBuilt) {
            MessageBox.ShowWarning("The script cannot be run before the schema is built!", "Running");
            return;
        }
        // Cleared directly before the run so the Test button cannot point at a previous run's tab
        // while this one executes.
        lastRunTab = null;

        Tab selectedItem = _sqlTabPane.getSelectionModel().getSelectedItem();
        // Only user script tabs can run; schema tabs are executed by the build instead.
        if (!(selectedItem instanceof SQLTabUserScript)) {
            MessageBox.ShowWarning("The schema cannot be run. Only scripts can be run!", "Running");
            return;
        }

        SQLTabUserScript sqlTab = (SQLTabUserScript) selectedItem;

        // The spinner and both disabled buttons stay until the finally block's UI task, which
        // prevents a second build or run from starting while this one is in flight.
        SpinnerPaneText.setText("Running...");
        SpinnerPane.setVisible(true);
        btnBuild.setDisable(true);
        btnRun.setDisable(true);

        // new Thread(Runnable target) - creates and runs concurrently a new thread
        new Thread(() -> {
            try {
                Date tStart = new Date();
                // Executes only the selected text of the tab as returned by getSelectedSQL, off
                // the UI thread so the window stays responsive.
                DBScriptResult dbScriptResult = ApplicationContext.get().DBConnection().executeDBScript(sqlTab.getSelectedSQL());
                Date tEnd = new Date();
                // Elapsed milliseconds; formatted below as seconds with three decimals, e.g. 1234
                // ms gives "1.234 sec" and 5 ms gives "0.005 sec".
                long diff = tEnd.getTime() - tStart.getTime();

                // Change of the UI's parts within the thread on the UI thread(JavaFX)
                // Platform.runLater(Runnable runnable) - executes the "runnable" on the UI thread (JavaFX)
                DataTable resultDataTable = dbScriptResult.getDataTable();
                // resultDataTable and diff are captured as effectively final values so the UI task
                // can use them after the worker finishes.
                Platform.runLater(() -> {
                    resultView.setResultDataTable(resultDataTable);

                    String testResult = null;
                    // When the tab carries expected data, resultView compares it with the actual
                    // result and the returned text is appended to the log below.
                    if (sqlTab.hasTestData()) {
                        resultView.setTestDataDataTable(sqlTab.getTestData());
                        testResult = resultView.checkResultWithTestData();
                    }

                    _textAreaEventLog.clear();
                    _textAreaEventLog.appendText("Execution time: " + String.format("%d.%03d", diff / 1000, diff % 1000) + " sec\n");

                    // hasDataTable distinguishes a statement that produced rows and columns from
                    // one that returned no table, which is logged as "- no data -".
                    if (dbScriptResult.hasDataTable()) {
                        _textAreaEventLog.appendText("No columns: " + resultDataTable.getColumnSize() + "\n");
                        _textAreaEventLog.appendText("No rows: " + resultDataTable.getRowSize() + "\n");
                    } else
                        _textAreaEventLog.appendText("- no data -\n");

                    if (testResult != null)
                        _textAreaEventLog.appendText("\n" + testResult);

                    // This must happen before the finally block's runLater. Those tasks run in
                    // queue order, so showTestButtonOnSQLTab already sees this tab as lastRunTab
                    // when it enables the test button.
                    setLastRunTab(sqlTab);

                    // The event log is shown when there is no table or the user was on the log;
                    // otherwise the test view is kept only if this tab has test data, else the
                    // result view, e.g. TEST_VIEW on a tab without test data ends on RESULT_VIEW.
                    if (resultDataTable == null || currentWindow == WindowView.EVENT_VIEW)
                        showEventView();
                    else {
                        if (currentWindow == WindowView.TEST_VIEW && sqlTab.hasTestData())
                            showTestView();
                        else
                            showResultView();
                    }
                });
            } catch (Exception ex) {
                // A failed execution wipes the result grid and shows the exception message in the
                // event log; lastRunTab stays null, so the Test button remains disabled.
                Platform.runLater(() -> {
                    showEventLogAndClearDataView();
                    _textAreaEventLog.appendText("Error in script:\n" + ex.getMessage());
                });
            } finally {
                // Change of the UI's parts on the UI thread(JavaFX)
                Platform.runLater(() -> {
                    // Runs for both success and failure, so the spinner is hidden and Build and
                    // Run are enabled again after every attempt.
                    showTestButtonOnSQLTab(sqlTab);
                    SpinnerPane.setVisible(false);
                    btnBuild.setDisable(false);
                    btnRun.setDisable(false);
                });
            }
        }) // create
                .start(); // run
    }

    // Delete temp project
    private void deleteTemp() {
        try {
            // hasChange is cleared before the delete, so even if deleting throws the project no
            // longer counts as modified.
            ApplicationContext.get().setHasChange(false);
            ProjectContext.getTempProject().delete();
        } catch (Exception ex) {
        }
    }

    // Exit with thread saving
    private void Exit() {
        if (!SaveTempWindow())
            return;

        // Interrupting the sleeping autosave thread makes Thread.sleep throw, which ends its loop
        // through the return in its catch.
        savingThread.interrupt();
        ApplicationContext.get().getPrimaryStage().close();
    }

    private Thread savingThread;

    // Initial isolated thread for autosaving
    private void startAutoSaver() {
        // Every 5 seconds the loop posts a save check to the UI thread, so the tab contents are
        // read there and not from this background thread.
        savingThread = new Thread(() -> { // create

            while (true) // infinite loop for maintain isolated thread
            {
                Platform.runLater(() -> { // runs on the UI thread (JavaFX)
                    try {
                        // Save each 5 seconds on temp file if has changes
                        if (ApplicationContext.get().getHasChange()) {
                            // Builds a fresh ProjectContext from the current tabs on each pass and
                            // writes it to the temp file; errors are ignored and retried on the
                            // next pass.
                            ProjectContext projectContext = new ProjectContext(_sqlTabPane.getSQLTabs());
                            projectContext.saveTemp();
                        }
                    } catch (Exception ex) {
                    }

                });
                try {
                    // 5000 ms -> 5s
                    Thread.sleep(5000);
                } catch (Exception e) {
                    // The only exit from the loop, reached when Exit interrupts the thread during
                    // its sleep.
                    return;
                }
            }
        });

        // Registration as a stop listener and the thread start happen while holding the thread's
        // monitor, the same lock SaveTempWindow takes.
        synchronized (savingThread) {
            ApplicationContext.get().addListenerCactusAppOnStop(this);
            savingThread.start(); // run
        }
    }

    // Creates new project
    private void createDefaultSession() {
        // A new project always starts with exactly one user schema tab and one user script tab.
        _sqlTabPane.clearTabs();
        _sqlTabPane.addTab(new SQLTabUserScheme());
        _sqlTabPane.addTab(new SQLTabUserScript());

        showEventLogAndClearDataView();
        _textAreaEventLog.appendText("Project created!\n");

        // The database is emptied and the structure tree reloaded from it, so the tree shows
        // whatever the cleared database still reports.
        ApplicationContext.get().DBConnection().clearDB();
        DisplayTables();
        DisplayViews();
    }

    // Loads the old temporary session if the user agrees.
    private void loadOldSession() {
        // Any answer other than Yes, including closing the dialog, starts a default project
        // instead.
        if (ButtonType.YES.equals(MessageBox.ShowInformationWithYesNo(
                "Temp project founded.\n Do you want to load temp project?", "Load temp project...")))
            try {
                ProjectContext projectContext = ProjectContext.loadOldSession();
                LoadProject(projectContext);
            } catch (Exception ex) {
                // A temp file that cannot be loaded is reported and replaced by a default project,
                // so the window never opens without tabs.
                MessageBox.ShowError("Project can't load.", "Error in project file.");
                createDefaultSession();
            }
        else {
            createDefaultSession();
        }
    }

    // Method for creation of new empty SQL Script tab.
    @Override
    public void SQLTabPaneOnAddButtonSelect(SQLTabPane tabPane) {
        // Unlike newTab, adding a tab through the tab pane's add button does not set hasChange
        // here.
        _sqlTabPane.addTab(new SQLTabUserScript());
    }

    // Method for processing of the Build button.
    @FXML
    void btnBuild_click(ActionEvent event) {
        SpinnerPaneText.setText("Building...");
        SpinnerPane.setVisible(true);
        btnBuild.setDisable(true);
        // Clearing isBuilt also disables Run, so no script can run against a partially built
        // schema.
        setIsBuilt(false);
        showEventLogAndClearDataView();
        _textAreaEventLog.appendText("Build process started!\n");

        // Read on the UI thread before starting the worker, because the worker compares each tab
        // with it to decide whether to run the selected text or the whole tab.
        Tab selectedItem = _sqlTabPane.getSelectionModel().getSelectedItem();

        new Thread(() -> {
            // Holds the tab currently being executed so the catch block can name and select the
            // tab whose SQL failed.
            SQLTab _onAction_ButtonBuildSQLTab = null;
            try {
                // The build starts from an empty database each time, so schemas are re-applied
                // from scratch rather than layered on the previous build.
                ApplicationContext.get().DBConnection().clearDB();
                Platform.runLater(() -> _textAreaEventLog.appendText("Database created.\n"));

                // Initial scheme tabs run first, in tab order, then user scheme tabs in a second
                // pass, so user schemas can rely on objects the initial ones create.
                for (Tab t : _sqlTabPane.getTabs()) {
                    if (t instanceof SQLTabInitialScheme) {
                        _onAction_ButtonBuildSQLTab = (SQLTab) t;
                        // For the selected tab only its selected SQL is executed; every other
                        // scheme tab contributes its full text.
                        String sql =
                                ((selectedItem == t) ? _onAction_ButtonBuildSQLTab.getSelectedSQL() : _onAction_ButtonBuildSQLTab.getSQL());
                        ApplicationContext.get().DBConnection().executeDBSchema(sql);
                    }
                }

                for (Tab t : _sqlTabPane.getTabs()) {
                    if (t instanceof SQLTabUserScheme) {
                        _onAction_ButtonBuildSQLTab = (SQLTab) t;
                        String sql =
                                ((selectedItem == t) ? _onAction_ButtonBuildSQLTab.getSelectedSQL() : _onAction_ButtonBuildSQLTab.getSQL());
                        ApplicationContext.get().DBConnection().executeDBSchema(sql);
                    }
                }

                // isBuilt becomes true only after all scheme tabs executed and the structure tree
                // refreshed without error, which re-enables Run.
                Platform.runLater(() -> {
                    try {
                        DisplayTables();
                        DisplayViews();
                        _textAreaEventLog.appendText("Schema created.\n");
                        setIsBuilt(true);
                    } catch (Exception e) {
                        _textAreaEventLog.appendText("Error> " + e.getMessage() + "\n");
                    }
                });
            } catch (Exception ex) {
                // Copied into an effectively final variable so the lambda can capture it; it is
                // null when clearDB failed before any tab ran, and the message then has no tab
                // name.
                SQLTab final_onAction_ButtonBuildSQLTab = _onAction_ButtonBuildSQLTab;
                Platform.runLater(() -> {
                    treeViewStructureView.clear();
                    _textAreaEventLog.appendText("Error" + (final_onAction_ButtonBuildSQLTab != null ? " (" + final_onAction_ButtonBuildSQLTab.getName() + ")" : "") + "> " + ex.getMessage() + "\n");

                    // Selecting the failing tab brings the offending SQL into view next to the
                    // error in the log.
                    if (final_onAction_ButtonBuildSQLTab != null)
                        _sqlTabPane.getSelectionModel().select(final_onAction_ButtonBuildSQLTab);
                });
            }
            // Runs after both outcomes: hides the test and result buttons, since any previous
            // results no longer match the new build, and restores Build and the spinner.
            Platform.runLater(() -> {
                showTestButtonOnSQLTab(null);
                btnBuild.setDisable(false);
                SpinnerPane.setVisible(false);
            });
        }).start();
    }

    // Show event log
    private void showEventView() {
        _AnchorPaneEventLog.setVisible(true);
        _AnchorPaneResultView.setVisible(false);
        currentWindow = WindowView.EVENT_VIEW;
    }

    // Show event log and hide result data view
    private void showEventLogAndClearDataView() {
        showEventView();
        // Passing null empties the result grid so stale rows are not shown after a build, load or
        // failed run.
        resultView.setResultDataTable(null);
        _textAreaEventLog.clear();
    }

    // Show result view
    private void showResultView() {
        _AnchorPaneEventLog.setVisible(false);
        _AnchorPaneResultView.setVisible(true);
        currentWindow = WindowView.RESULT_VIEW;
        // Result view and test view share one pane; the mode is switched by hiding or showing the
        // test data inside resultView.
        resultView.hideTestData();
    }

    // Show test result view
    private void showTestView() {
        _AnchorPaneEventLog.setVisible(false);
        _AnchorPaneResultView.setVisible(true);
        currentWindow = WindowView.TEST_VIEW;
        resultView.showTestData();
    }

    // Saves the current project; false when it was not saved
    private boolean Save() {
        try {
            ProjectContext projectContext = new ProjectContext(_sqlTabPane.getSQLTabs());
            // A false return leaves hasChange set, so the autosaver keeps writing the temp copy
            // and the exit prompt still appears.
            if (!projectContext.save())
                return false;
            ApplicationContext.get().setHasChange(false);
            return true;
        } catch (Exception ex) {
            MessageBox.ShowError("Project can't be saved.\n" + ex.getMessage(), "Save project");
            return false;
        }
    }

    // Saves the current project as a new file
    private void SaveAs() {
        try {
            ProjectContext projectContext = new ProjectContext(_sqlTabPane.getSQLTabs());
            // hasChange is cleared only when saveAs reports success; failures are shown in a
            // dialog and the changes stay pending.
            if (projectContext.saveAs())
                ApplicationContext.get().setHasChange(false);
        } catch (Exception ex) {
            MessageBox.ShowError("Project can't be saved.\n" + ex.getMessage(), "Save project");
        }
    }

    // Displays the views and tables in the DB to the tab "Structure" in the
    // left panel.
    private void DisplayViews() {
        try {
            // An SQLException leaves the tree as it was without any message; DisplayTables behaves
            // the same for tables.
            treeViewStructureView.displayViews(ApplicationContext.get().DBConnection().getStructureByType("VIEW"));
        } catch (SQLException ex) {
        }
    }

    private void DisplayTables() {
        try {
            treeViewStructureView.displayTables(ApplicationContext.get().DBConnection().getStructureByType("TABLE"));
        } catch (SQLException ex) {
        }
    }

    // The listener is fired when a Scheme or script is changed.
    @Override
    public void SQLTabChanged(SQLTab sqlTab) {
        SQLTabType type = sqlTab.getType();
        // Editing any schema tab invalidates the current build, disabling Run until the next
        // successful build.
        if (type == SQLTabType.UserScheme || type == SQLTabType.InitialScheme) {
            setIsBuilt(false);
            updateDisableRunTest();
        }

        sqlTab.updateLabelPosition();

        // Every tab edit marks the project as changed, which triggers the autosaver and the save
        // prompt on exit.
        ApplicationContext.get().setHasChange(true);
    }

    // Set and update schema build status
    private void setIsBuilt(boolean value) {
        isBuilt = value;
        updateDisableRunTest();
    }

    // Set and update script run status
    private void setLastRunTab(SQLTab value) {
        lastRunTab = value;
        updateDisableRunTest();
    }

    // Update run and test buttons status
    private void updateDisableRunTest() {
        // Run depends only on the build state; lastRunTab affects just the test button.
        btnRun.setDisable(!isBuilt);
    }

    // Creates and open the default session - New project
    @FXML
    public void menuItem_New(ActionEvent event) {
        // Deferred to a later UI pulse; if the user cancels the save prompt, nothing in the
        // current project changes.
        Platform.runLater(() -> {
            try {
                if (!SaveTempWindow())
                    return;
                // Detached while tabs are rebuilt so the reset does not reach SQLTabChanged and
                // mark the fresh project as changed.
                _sqlTabPane.removeListenerSQLTabChanged(this);

                _sqlTabPane.clearTabs();
                setIsBuilt(false);
                setLastRunTab(null);
                ApplicationContext.get().resetProjectPath();
                ApplicationContext.get().setHasChange(false);
                SQLTab.resetSuggestNames();

                // createDefaultSession clears the tabs again and adds the two default tabs, then
                // the listener is restored.
                createDefaultSession();

                _sqlTabPane.addListenerSQLTabChanged(this);

            } catch (Exception ex) {
            }
        });
    }

    // Opens saved projects
    @FXML
    void menuItem_Open(ActionEvent event) {
        Platform.runLater(() -> {
            try {
                if (!SaveTempWindow())
                    return;

                // Any exception from loading is swallowed, leaving the current project in place.
                ProjectContext projectContext = ProjectContext.load();

                LoadProject(projectContext);
            } catch (Exception ex) {
            }
        });
    }

    /**
     * Replaces all tabs with the project's tabs, leaves the schema unbuilt and adopts the
     * project's path with no pending changes.
     */
    private void LoadProject(ProjectContext projectContext) {
        List<SQLTab> sqlTabs = projectContext.getSQLTabs();
        // Detached during the tab swap so the loaded tabs do not register as edits; re-attached at
        // the end.
        _sqlTabPane.removeListenerSQLTabChanged(this);
        _sqlTabPane.clearTabs();
        treeViewStructureView.clear();
        sqlTabs.forEach(t -> _sqlTabPane.addTab(t));
        setIsBuilt(false);
        setLastRunTab(null);

        showEventLogAndClearDataView();
        _textAreaEventLog.appendText("Project loaded!\n");

        // The loaded project is not built automatically; the database is emptied and the user must
        // press Build before Run is enabled.
        ApplicationContext.get().DBConnection().clearDB();
        DisplayTables();
        DisplayViews();

        ApplicationContext.get().setProjectPath(projectContext.getProjectPath());
        ApplicationContext.get().setHasChange(false);

        _sqlTabPane.addListenerSQLTabChanged(this);

        // Applies the current font size to the newly added tabs and refreshes the structure and
        // result layout.
        zoomUpdate();
    }

    // Saves current project
    @FXML
    void menuItem_Save(ActionEvent event) {
        // The success flag returned by Save is not used here; failures already show their own
        // dialog.
        Platform.runLater(() -> Save());
    }

    // Saves as current project
    @FXML
    void menuItem_SaveAs(ActionEvent event) {
        Platform.runLater(() -> SaveAs());
    }

    // Exits the application
    @FXML
    void menuItem_Close(ActionEvent event) {
        Platform.runLater(() -> Exit());
    }

    // Displays EventView
    @FXML
    void btnEventLog_click(ActionEvent event) {
        showEventView();
    }

    // Menu item Zoom in
    @FXML
    public void menuItem_globalZoomIn(ActionEvent event) {
        globalZoomIn();
    }

    // Menu item Zoom out
    @FXML
    public void menuItem_globalZoomOut(ActionEvent event) {
        globalZoomOut();
    }

    @FXML
    public void menuItem_texteditorZoomIn(ActionEvent event) {
        textEditorZoomIn();
    }

    @FXML
    public void menuItem_texteditorZoomOut(ActionEvent event) {
        textEditorZoomOut();
    }

    @FXML
    public void menuItem_resetZoom(ActionEvent event) {
        resetZoom();
    }

    @FXML
    public void menuItem_About(ActionEvent event) {
        MessageBox.ShowAbout();
    }

    @FXML
    public void menuItem_Shortcuts(ActionEvent event) {
        MessageBox.ShowShortcuts();
    }

    // Save as project with test data - Scripts only with test data and/or scripts without test data
    private void SaveAsWithTestData(boolean withSQLScript, boolean withoutSQLScript) {
        try {
            ProjectContext projectContext = new ProjectContext(_sqlTabPane.getSQLTabs());
            // The two flags pass straight to saveAsWithTestData, as the three shortcut bindings
            // show: scripts with test data, without test data, or both.
            if (!projectContext.saveAsWithTestData(withSQLScript, withoutSQLScript))
                return;
            ApplicationContext.get().setHasChange(false);
            showEventView();
        } catch (Exception ex) {
            MessageBox.ShowError("Project can't be saved.\n" + ex.getMessage(), "Save project");
        }
    }

    @Override
    public void SQLTabSelectedTabChanged(SQLTab sqlTab) {
        showTestButtonOnSQLTab(sqlTab);
    }

    private void showTestButtonOnSQLTab(SQLTab sqlTab) {
        // Null is passed after a build, which hides both view buttons because no tab has fresh
        // results.
        if (sqlTab == null) {
            btnTestView.setVisible(false);
            btnResultView.setVisible(false);
            return;
        }

        // The buttons appear only for script tabs; schema tabs have no result to compare.
        boolean isScript = sqlTab instanceof SQLTabScript;
        if (isScript) {
            // Test view is only available for the tab that was run last and has test data
            btnTestView.setDisable(!((SQLTabScript) sqlTab).hasTestData() || sqlTab != lastRunTab);
        }

        btnTestView.setVisible(isScript);
        btnResultView.setVisible(isScript);
    }

    @Override
    public void applicationOnStop() {
    }

    @FXML
    void btnResultView_click(ActionEvent event) {
        showResultView();
    }

    @FXML
    void btnTestView_click(ActionEvent event) {
        showTestView();
    }

    @Override
    public void Table_ViewDoubleClicked(TreeItem item) {
        // Double-clicking a table or view opens a new script tab that selects all of its rows and
        // runs it at once.
        SQLTabUserScript showData = new SQLTabUserScript();

        String _tabName = item.getValue().toString();
        // The item's name is used as is when free; otherwise a numeric suffix is searched upward.
        if (!SQLTab.checkNameIsInUse(_tabName))
            showData.setName(_tabName);
        else {
            int _tryTableNameIndex = 1;

            // Tries suffixes starting at 1, e.g. with "orders" and "orders (1)" taken the new tab
            // becomes "orders (2)".
            while (SQLTab.checkNameIsInUse(String.format("%s (%d)", _tabName, _tryTableNameIndex))) {
                _tryTableNameIndex++;
            }
            showData.setName(String.format("%s (%d)", _tabName, _tryTableNameIndex));
        }

        // The name goes into the SQL unquoted, exactly as the structure tree displays it.
        showData.setSQL("SELECT * FROM " + item.getValue() + ";");
        _sqlTabPane.addTab(showData);
        _sqlTabPane.getSelectionModel().select(showData);
        ApplicationContext.get().setHasChange(true);

        // The run is asynchronous, so showResultView switches the panel first; when results
        // arrive, currentWindow is RESULT_VIEW and the run keeps that view unless no table came
        // back. If the schema is not built, btnRun_click only shows its warning.
        btnRun_click(null);
        showResultView();
    }

    /**
     * Walks every descendant recursively through getChildrenUnmodifiable and resizes each
     * FontAwesome icon, so icons in nested containers scale too.
     */
    private void changeGlyphSize(Parent root, int size) {
        for (Node node : root.getChildrenUnmodifiable()) {
            if (node instanceof FontAwesomeIconView) {
                FontAwesomeIconView iconView = (FontAwesomeIconView) node;
                iconView.setGlyphSize(size);
            }
            if (node instanceof Parent)
                changeGlyphSize((Parent) node, size);
        }
    }

    private void zoomUpdate() {
        // The root font size is set through inline CSS, which descendants without their own size
        // inherit.
        rootAnchorPane.setStyle("-fx-font-size: " + ApplicationContext.get().getFontSize() + "px;");
        Platform.runLater(() -> {
            // Icons are sized two pixels above the font size, e.g. font 14 gives 16-pixel glyphs;
            // this and the refreshes run in a later UI task, after the new style is set.
            changeGlyphSize(rootAnchorPane, ((int) ApplicationContext.get().getFontSize() + 2));
            _sqlTabPane.getSelectedSQLTab().updateLabelPosition();
            resultView.refresh();
        });
    }

    // Zoom on TextEditor
    public void textEditorZoomIn() {
        // No bound is applied here, so the text editor size can keep growing through the shortcut;
        // globalZoomIn and globalZoomOut bound only the global size.
        double fontSize = ApplicationContext.get().getTextEditorFontSize();
        ApplicationContext.get().setTextEditorFontSize(fontSize + 2);
    }

    public void textEditorZoomOut() {
        double fontSize = ApplicationContext.get().getTextEditorFontSize();
        ApplicationContext.get().setTextEditorFontSize(fontSize - 2);
    }

    // Zoom on app
    @Override
    public void OnApplicationContextFontSizeChanged() {
        zoomUpdate();
    }

    public void resetZoom() {
        // Both sizes go back to the same default, dropping any offset built up by separate editor
        // zooming.
        ApplicationContext.get().setTextEditorFontSize(ApplicationContext.get().getDefaultFontSize());
        ApplicationContext.get().setFontSize(ApplicationContext.get().getDefaultFontSize());
    }

    public void globalZoomIn() {
        double fontSize = ApplicationContext.get().getFontSize();
        // Grows only while the result stays within setFontSize's bound of 18, e.g. 15 goes to 17
        // and 17 stays. The text editor grows with it, so both keep the same offset.
        if (fontSize + 2 <= 18) {
            ApplicationContext.get().setFontSize(fontSize + 2);
            textEditorZoomIn();
        }
    }

    public void globalZoomOut() {
        double fontSize = ApplicationContext.get().getFontSize();
        // Shrinks only while the size is above 11, e.g. 13 goes to 11 and 11 stays; the editor
        // size shrinks with it.
        if (fontSize > 11) {
            ApplicationContext.get().setFontSize(fontSize - 2);
            textEditorZoomOut();
        }
    }

    // Adds a new empty script tab
    public void newTab() {
        _sqlTabPane.addTab(new SQLTabUserScript());
        // Unlike the tab pane's add button, this shortcut path marks the project as changed.
        ApplicationContext.get().setHasChange(true);
    }

    public void closeCurrentTab() {
        // Delegates closing to the tab's own close handling for the selected tab.
        _sqlTabPane.getSelectedSQLTab().runCloseOption();
    }

    // Registers the keyboard shortcuts once the scene and its window are available
    private void setKeyPressListener() {
        // Accelerators need a scene, which does not exist yet during window_Load, so registration
        // waits for the scene and then its window.
        rootAnchorPane.sceneProperty().addListener((observableScene, oldScene, newScene) -> {
            // Only the first attachment to a scene is handled, so later scene swaps do not
            // re-register shortcuts.
            if (oldScene == null && newScene != null)
                newScene.windowProperty().addListener((observableWindow, oldWindow, newWindow) -> {
                    // Putting the same key combinations again replaces the earlier actions in the
                    // scene's accelerator map.
                    ObservableMap<KeyCombination, Runnable> accelerators = rootAnchorPane.getScene().getAccelerators();
                    accelerators.put(Shortcuts.SaveAsWithTestDataWithData, () -> SaveAsWithTestData(true, false));
                    accelerators.put(Shortcuts.SaveAsWithTestDataWithoutData, () -> SaveAsWithTestData(false, true));
                    accelerators.put(Shortcuts.SaveAsWithTestDataBoth, () -> SaveAsWithTestData(true, true));

                    accelerators.put(Shortcuts.newTab, this::newTab);
                    accelerators.put(Shortcuts.closeCurrentTab, this::closeCurrentTab);

                    accelerators.put(Shortcuts.textEditorZoomIn, this::textEditorZoomIn);
                    accelerators.put(Shortcuts.textEditorZoomOut, this::textEditorZoomOut);
                    accelerators.put(Shortcuts.globalZoomIn, this::globalZoomIn);
                    accelerators.put(Shortcuts.globalZoomOut, this::globalZoomOut);

                    // Build and Run are matched on the released key code alone, without modifiers,
                    // and call the click handlers with a null event.
                    rootAnchorPane.getScene()
                            .addEventFilter(KeyEvent.KEY_RELEASED, event -> {
                                if (event.getCode() == Shortcuts.build)
                                    btnBuild_click(null);
                                else if (event.getCode() == Shortcuts.run)
                                    btnRun_click(null);

                            });
                });
        });
    }

    /**
     * Accepts a drag only for exactly one file whose extension after the last dot is exactly
     * "cSQL", with matching case.
     */
    private void setOnDragOver() {
        rootAnchorPane.setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();

            if (dragboard.hasFiles() && dragboard.getFiles().size() == 1) {
                String extension = "";
                File file = dragboard.getFiles().get(0);
                // With "demo.cSQL" the dot is at index 4 and the extension is "cSQL"; requiring an
                // index above 0 rejects names like ".cSQL" with nothing before the dot.
                int i = file.getName().lastIndexOf('.');

                if (i > 0) {
                    extension = file.getName().substring(i + 1);
                    if (extension.equals("cSQL"))
                        event.acceptTransferModes(TransferMode.LINK);
                }
            }
            event.consume();
        });
        // Repeats the drag-over checks, because a drop handler can still receive content that
        // drag-over did not accept.
        rootAnchorPane.setOnDragDropped(event -> {
            Dragboard dragboard = event.getDragboard();
            boolean success = false;

            if (dragboard.hasFiles() && dragboard.getFiles().size() == 1) {
                String extension = "";
                File file = dragboard.getFiles().get(0);
                int i = file.getName().lastIndexOf('.');

                if (i > 0) {
                    extension = file.getName().substring(i + 1);
                    if (extension.equals("cSQL")) {
                        // The drop is reported as completed at once, before the user has answered
                        // the save prompt or the file was read.
                        success = true;
                        // Loading is deferred so the save dialog is not opened inside the
                        // drag-and-drop callback; a cancelled prompt or a failed load leaves the
                        // current project unchanged.
                        Platform.runLater(() -> {
                            try {
                                if (SaveTempWindow()) {
                                    ProjectContext projectContext = ProjectContext.load(file);
                                    LoadProject(projectContext);
                                }
                            } catch (Exception ex) {
                            }
                        });
                    }
                }
            }

            event.setDropCompleted(success);
            event.consume();
        });
    }

}
