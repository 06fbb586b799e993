package cactus;

import cactus.fxml.components.sqlCodeArea.SQLCodeArea;
import cactus.fxml.components.sqlTab.SQLTab;
import cactus.fxml.components.sqlTabPane.SQLTabPane;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts cactus.Main once per test class, as the jar does, with the temp folder that surefire
 * sets for the tests. Surefire gives every test class its own JVM, since the one-instance lock is
 * held until the JVM ends.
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

    protected void waitUntil(Callable<Boolean> condition) {
        try {
            WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, condition);
        } catch (TimeoutException e) {
            throw new AssertionError("Timed out; event log: " + log(), e);
        }
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected void selectTab(String name) {
        SQLTab tab = tabPane().getSQLTabs().stream().filter(t -> t.getName().equals(name)).findFirst().orElseThrow();
        interact(() -> tabPane().getSelectionModel().select(tab));
    }

    protected SQLCodeArea codeArea() {
        return (SQLCodeArea) tabPane().getSelectedSQLTab().getContent().lookup("#sqlCodeArea");
    }

    /**
     * Puts the text in place of the whole script of the selected tab, as a paste does.
     */
    protected void setText(String text) {
        clickOn(codeArea());
        interact(() -> codeArea().replaceText(text));
    }

    /**
     * Presses the key of Build (F4) or Run (F5) and waits until the work has finished.
     */
    protected void press(KeyCode key) {
        type(key);
        waitUntil(() -> !lookup("#SpinnerPane").query().isVisible());
    }

    protected void build(String schema) {
        selectTab("User scheme");
        setText(schema);
        press(KeyCode.F4);
    }

    protected void run(String script) {
        selectTab("SQL script");
        setText(script);
        press(KeyCode.F5);
    }

    protected String[] resultRow(int index) {
        return (String[]) lookup("#tableResult").queryAs(TableView.class).getItems().get(index);
    }

    /**
     * Chooses the menu item with this text, as a click on it does.
     */
    protected void fireMenu(String text) {
        MenuItem item = lookup(".menu-bar").queryAs(MenuBar.class).getMenus().stream()
                .flatMap(m -> m.getItems().stream()).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
        Platform.runLater(item::fire);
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
