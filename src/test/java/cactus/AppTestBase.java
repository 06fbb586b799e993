package cactus;

import cactus.fxml.components.sqlTab.SQLTab;
import cactus.fxml.components.sqlTabPane.SQLTabPane;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.DialogPane;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts cactus.Main once per test class, as the jar does, with a fresh temp folder. Surefire
 * gives every test class its own JVM, since the one-instance lock is held until the JVM ends.
 */
public abstract class AppTestBase extends FxRobot {

    @BeforeAll
    static void startApplication() throws Exception {
        new File(System.getProperty("java.io.tmpdir")).mkdirs();
        // An autosave copy left by an earlier test class would make the start ask to load it.
        ProjectContext.getTempProject().delete();
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(Main.class);
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected SQLTabPane tabPane() {
        return lookup("#_sqlTabPane").queryAs(SQLTabPane.class);
    }

    protected List<String> tabTitles() {
        return tabPane().getTabs().stream()
                .map(t -> t instanceof SQLTab ? ((SQLTab) t).getName() : t.getText())
                .collect(Collectors.toList());
    }

    protected String log() {
        return lookup("#_textAreaEventLog").queryAs(StyleClassedTextArea.class).getText();
    }

    /**
     * The text of the dialog that is showing, or null when none is.
     */
    protected String dialogText() {
        return lookup(".dialog-pane").tryQueryAs(DialogPane.class).map(DialogPane::getContentText).orElse(null);
    }
}
