/*
 * Checks that the application, started while an autosave project file is in the temp directory,
 * asks whether to load it and that answering Yes restores the saved tabs. The setup writes that
 * file and only then launches the application. The test polls for the dialog, clicks Yes, waits
 * for the load message in the event log, and then compares the tab names and one script.
 */
package cactus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cactus.fxml.components.sqlTab.SQLTab;
import cactus.fxml.components.sqlTabPane.SQLTabPane;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.DialogPane;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Not an AppTestBase: the start must find an autosave copy, as after a killed program, and it
 * waits for an answer, so it runs without being waited for.
 */
class RecoveryTest extends FxRobot {

    @BeforeAll
    static void startWithTempProject() throws Exception {
        // Files.writeString fails if the parent directory is missing, so the temp directory is
        // created first.
        new File(System.getProperty("java.io.tmpdir")).mkdirs();
        // The saved project holds two tabs: a fixed scheme tab and a closable, renameable script
        // tab. The test later expects these names in this order and the second tab's script.
        Files.writeString(ProjectContext.getTempProject().toPath(), "{\"version\":\"1.3.0\",\"SQLTab\":["
                + "{\"type\":\"UserScheme\",\"name\":\"Schema A\",\"closable\":false,\"hidden\":false,\"renameable\":false,\"script\":\"CREATE TABLE a(x);\\n\"},"
                + "{\"type\":\"UserScript\",\"name\":\"Query B\",\"closable\":true,\"hidden\":false,\"renameable\":true,\"script\":\"SELECT x FROM a;\\n\"}]}");
        // The FX toolkit and its primary stage must exist before setupApplication can start the
        // application on it.
        FxToolkit.registerPrimaryStage();
        // Exceptions from the start are swallowed, so a failed launch shows up as a timeout in the
        // test's first wait.
        Thread starter = new Thread(() -> {
            try {
                FxToolkit.setupApplication(Main.class);
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if the start never returns.
        starter.setDaemon(true);
        starter.start();
    }

    @Test
    void startOffersTempProjectAndYesRestoresTabs() throws Exception {
        // orElse(null) keeps the condition false while no dialog is shown. The Yes button must
        // also be findable before clickOn can use it.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> "Temp project founded.\n Do you want to load temp project?"
                .equals(lookup(".dialog-pane").tryQueryAs(DialogPane.class).map(DialogPane::getContentText).orElse(null))
                && lookup("Yes").tryQuery().isPresent());
        // Pending FX events are processed so the dialog is settled before the click.
        WaitForAsyncUtils.waitForFxEvents();
        clickOn("Yes");
        // Loading counts as done only when the whole log text is exactly "Project loaded!\n". Any
        // other log content keeps the wait failing until it times out.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> lookup("#_textAreaEventLog").tryQueryAs(StyleClassedTextArea.class)
                .map(log -> log.getText().equals("Project loaded!\n")).orElse(false));
        List<SQLTab> tabs = lookup("#_sqlTabPane").queryAs(SQLTabPane.class).getSQLTabs();
        assertEquals(List.of("Schema A", "Query B"), tabs.stream().map(SQLTab::getName).collect(Collectors.toList()));
        assertEquals("SELECT x FROM a;\n", tabs.get(1).getSQL());
    }
}
