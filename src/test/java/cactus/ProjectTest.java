/*
 * UI tests of project files. They cover saving and the unsaved mark in the title, the autosave
 * copy, the save prompts on New and on close, the export with test data, and loading bad files.
 * Files go to the JVM temp folder. Each test starts from a project made by the New menu item after
 * the change flag is cleared.
 */
package cactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cactus.fxml.components.sqlTab.SQLTab;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class ProjectTest extends AppTestBase {

    /**
     * Absolute, so paths compare equal to those shown in the title.
     */
    private final File dir = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile();

    private String title() {
        // Waits for queued FX events, so a title update caused by the last action is in place.
        WaitForAsyncUtils.waitForFxEvents();
        return ApplicationContext.get().getPrimaryStage().getTitle();
    }

    private List<String> names(JSONArray tabs) {
        // Each tab object of the JSON array comes back as a Map, and its name entry is read.
        return tabs.toList().stream().map(t -> (String) ((java.util.Map<?, ?>) t).get("name")).collect(Collectors.toList());
    }

    @BeforeEach
    void newProject() {
        // Without this, New on a changed project would stop at the save question.
        interact(() -> ApplicationContext.get().setHasChange(false));
        fireMenu("New");
    }

    @Test
    void saveWritesProjectFileAndTitleShowsPath() throws Exception {
        File file = new File(dir, "saved.cSQL");
        interact(() -> ApplicationContext.get().setProjectPath(file));
        setText("SELECT 'x';\n");
        // The star before the path marks changes not yet saved.
        assertEquals("Cactus - Software for learning SQL [ *" + file.getAbsolutePath() + " ]", title());
        fireMenu("Save");
        assertEquals("Cactus - Software for learning SQL [ " + file.getAbsolutePath() + " ]", title());

        JSONObject json = new JSONObject(Files.readString(file.toPath()));
        assertEquals("1.3.0", json.get("version"));
        JSONArray tabs = json.getJSONArray("SQLTab");
        // One entry per tab is written; the "+" tab is not among them.
        assertEquals(List.of("User scheme", "SQL script"), names(tabs));
        assertEquals("SELECT 'x';\n", tabs.getJSONObject(0).getString("script"));
        assertEquals("UserScheme", tabs.getJSONObject(0).getString("type"));
        // A successful save removes the autosave copy.
        assertFalse(ProjectContext.getTempProject().exists());

        // A loaded file gives back every tab field.
        List<SQLTab> loaded = WaitForAsyncUtils.asyncFx(() -> ProjectContext.load(file)).get().getSQLTabs();
        for (int i = 0; i < tabs.length(); i++) {
            assertTrue(tabs.getJSONObject(i).similar(loaded.get(i).getJSON()), loaded.get(i).getJSON().toString());
        }
    }

    @Test
    void newAsksToSaveChangedProjectAndYesSaves() throws Exception {
        File file = new File(dir, "new.cSQL");
        interact(() -> ApplicationContext.get().setProjectPath(file));
        // The plus tab adds "SQL script (2)", which the saved file lists below.
        clickOn("+");
        setText("SELECT 2;");
        fireMenu("New");
        assertEquals("Do you want to save current project?", dialogText());
        // Yes saves to the project path and then opens the new project.
        clickOn("Yes");
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals(List.of("User scheme", "SQL script", "SQL script (2)"),
                names(new JSONObject(Files.readString(file.toPath())).getJSONArray("SQLTab")));
        assertEquals(List.of("User scheme", "SQL script", "+"), tabTitles());
        // A new project has no path, so the title shows none.
        assertEquals("Cactus - Software for learning SQL", title());
    }

    @Test
    void changeIsAutosavedToTempProject() throws Exception {
        File temp = ProjectContext.getTempProject();
        // Removed first, so the wait below only succeeds on a file written after this change.
        temp.delete();
        setText("SELECT 3;");
        waitUntil(temp::exists);
        // loadOldSession reads the autosave copy back, and the script returns with a trailing
        // newline.
        assertEquals("SELECT 3;\n", WaitForAsyncUtils.asyncFx(ProjectContext::loadOldSession).get().getSQLTabs().get(0).getSQL());
    }

    @Test
    void closeAsksToSaveAndCancelKeepsWindow() {
        setText("SELECT 4;");
        Stage stage = ApplicationContext.get().getPrimaryStage();
        // Sends the same close request that the window's close button sends.
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals("Do you want to save current project?", dialogText());
        clickOn("Cancel");
        assertTrue(stage.isShowing());
        // Cancel keeps the change flag set, so the work is neither saved nor dropped.
        assertTrue(ApplicationContext.get().getHasChange());
    }

    @Test
    void teacherFilesCarryTestDataAndFlags() throws Exception {
        // Clears files from an earlier run, since the waits below only check that the files exist.
        new File(dir, "lesson.cSQL").delete();
        new File(dir, "lesson_all.cSQL").delete();
        new File(dir, "lesson_all").delete();
        build(BuildRunTest.SCHEMA);
        selectTab("SQL script");
        setText("SELECT name FROM t ORDER BY id;");
        // The save dialog suggests the user name as the file name; here it is the file's path.
        System.setProperty("user.name", new File(dir, "lesson.cSQL").getPath());
        // Ctrl+F9 opens the export's save dialog, and Enter accepts the suggested name.
        push(KeyCode.CONTROL, KeyCode.F9);
        type(KeyCode.ENTER);
        waitUntil(() -> new File(dir, "lesson_all.cSQL").exists());

        JSONArray all = new JSONObject(Files.readString(new File(dir, "lesson_all.cSQL").toPath())).getJSONArray("SQLTab");
        JSONObject script = all.getJSONObject(1);
        assertEquals("SELECT name FROM t ORDER BY id;", script.getString("script"));
        // The _all file holds the two rows of t as test data, though the script was never run with
        // F5 here.
        assertTrue(new JSONObject("{\"header\":[\"name\"],\"data\":[[\"a\"],[\"O'Brien\"]]}").similar(script.getJSONObject("testdata")));
        // The schema tab cannot be closed, while the script tab can be closed and renamed.
        assertFalse(all.getJSONObject(0).getBoolean("closable"));
        assertTrue(script.getBoolean("closable") && script.getBoolean("renameable"));

        JSONArray lesson = new JSONObject(Files.readString(new File(dir, "lesson.cSQL").toPath())).getJSONArray("SQLTab");
        // In the plain file the schema becomes an InitialScheme tab and the script is emptied. The
        // same test data stays, and renaming is off.
        assertEquals("InitialScheme", lesson.getJSONObject(0).getString("type"));
        assertEquals("", lesson.getJSONObject(1).getString("script"));
        assertTrue(script.getJSONObject("testdata").similar(lesson.getJSONObject(1).getJSONObject("testdata")));
        assertFalse(lesson.getJSONObject(1).getBoolean("renameable"));

        // A name typed without the extension still gets its own "_all" file.
        new File(dir, "lesson").delete();
        System.setProperty("user.name", new File(dir, "lesson").getPath());
        push(KeyCode.CONTROL, KeyCode.F9);
        type(KeyCode.ENTER);
        // The second file is the typed name plus _all, with no extension added.
        waitUntil(() -> new File(dir, "lesson_all").exists());
        assertEquals("", new JSONObject(Files.readString(new File(dir, "lesson").toPath())).getJSONArray("SQLTab").getJSONObject(1).getString("script"));
    }

    @Test
    void failedSaveIsReportedAndKeepsTheWork() {
        File temp = ProjectContext.getTempProject();
        // The folder in this path does not exist, so the save cannot write there.
        interact(() -> ApplicationContext.get().setProjectPath(new File(dir, "missing/failed.cSQL")));
        setText("SELECT 5;");
        waitUntil(temp::exists);
        fireMenu("Save");
        assertTrue(dialogText().startsWith("Project can't be saved."), dialogText());
        clickOn("Close");
        // The failed save keeps the unsaved star and the autosave copy.
        assertTrue(title().contains("[ *") && temp.exists());

        Stage stage = ApplicationContext.get().getPrimaryStage();
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        WaitForAsyncUtils.waitForFxEvents();
        // Yes on the close prompt tries to save, fails the same way, and the window stays open.
        clickOn("Yes");
        assertTrue(dialogText().startsWith("Project can't be saved."), dialogText());
        clickOn("Close");
        assertTrue(stage.isShowing() && temp.exists());
    }

    @Test
    void loadOfBadFileGivesNull() throws Exception {
        File bad = new File(dir, "bad.cSQL");
        Files.writeString(bad.toPath(), "{\"version\":\"1.3.0\"}");
        // Valid JSON without the SQLTab array gives null, just like text that is not JSON and a
        // missing file.
        assertNull(ProjectContext.load(bad));
        Files.writeString(bad.toPath(), "not json");
        assertNull(ProjectContext.load(bad));
        assertNull(ProjectContext.load(new File(dir, "missing.cSQL")));
    }
}
