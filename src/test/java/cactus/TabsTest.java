/*
 * Drives the SQL tab pane through the window, using helpers inherited from AppTestBase. The tests
 * cover adding, closing, renaming and reordering tabs, the checks in the rename window, and the
 * scheme tab that refuses close and rename.
 */
package cactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

class TabsTest extends AppTestBase {

    /**
     * The search is limited to the tab pane's header area, so a title is matched by its text and
     * not by equal text inside a tab's content or a dialog.
     */
    private Node title(String name) {
        return from(lookup("#_sqlTabPane")).lookup(".tab-header-area").lookup(name).query();
    }

    /**
     * Double-clicking a title opens the rename window. The window's field must start out holding
     * the current name.
     */
    private void openRenameWindow(String name) {
        doubleClickOn(title(name));
        assertTrue(lookup("#textField").tryQuery().isPresent(), "rename window");
        assertEquals(name, lookup("#textField").queryTextInputControl().getText());
    }

    private void enterName(String name) {
        clickOn("#textField");
        // Ctrl+A selects the old text, so the written name replaces it instead of being appended.
        push(KeyCode.CONTROL, KeyCode.A);
        // Enter arrives in the field as a typed carriage return.
        write(name + "\r");
    }

    @Test
    void addCloseRenameAndReorderTabs() {
        // Each new script takes the next number: here "+" gives "(2)" and Ctrl+T gives "(3)". The
        // "+" tab always stays last.
        clickOn("+");
        assertEquals("SQL script (2)", tabPane().getSelectedSQLTab().getName());
        push(KeyCode.CONTROL, KeyCode.T);
        assertEquals(List.of("User scheme", "SQL script", "SQL script (2)", "SQL script (3)", "+"), tabTitles());

        // With text in the script, Ctrl+W asks for confirmation. Answering No keeps all five
        // entries, and Yes removes "SQL script (2)".
        setText("SELECT 1;");
        push(KeyCode.CONTROL, KeyCode.W);
        assertEquals("Are you sure you want to close the tab?", dialogText());
        clickOn("No");
        assertEquals(5, tabTitles().size());
        push(KeyCode.CONTROL, KeyCode.W);
        clickOn("Yes");
        assertEquals(List.of("User scheme", "SQL script", "SQL script (3)", "+"), tabTitles());

        // A blank script closes by its close button without asking.
        clickOn(from(title("SQL script (3)").getParent().getParent()).lookup(".tab-close-button").queryAs(Node.class));
        assertEquals(List.of("User scheme", "SQL script", "+"), tabTitles());

        openRenameWindow("SQL script");
        enterName("Queries");
        assertEquals(List.of("User scheme", "Queries", "+"), tabTitles());

        // Numbering continues at "(4)" even though "(2)" and "(3)" were closed.
        clickOn("+");
        // Dropping onto "Queries" places the dragged tab just before it.
        drag(title("SQL script (4)"), MouseButton.PRIMARY).dropTo(title("Queries"));
        assertEquals(List.of("User scheme", "SQL script (4)", "Queries", "+"), tabTitles());
    }

    @Test
    void renameRefusesEmptyAndUsedNames() {
        String name = tabPane().getSQLTabs().get(1).getName();
        openRenameWindow(name);
        Text message = lookup("#validationMessage").queryAs(Text.class);
        // A name made only of a space is rejected as empty.
        enterName(" ");
        assertEquals("Name can't be empty string.", message.getText());
        assertTrue(message.isVisible());
        // "user SCHEME" clashes with "User scheme", so the check for used names ignores case.
        enterName("user SCHEME");
        assertEquals("Name already in use. Enter another name.", message.getText());
        // While the name is invalid, the Rename button leaves the window open and the message
        // visible.
        clickOn("Rename");
        assertTrue(message.isVisible());
        enterName(name);
        assertTrue(lookup("#textField").tryQuery().isEmpty(), "unchanged name closes the window");
    }

    @Test
    void schemeTabCannotBeClosedOrRenamed() {
        // For the scheme tab, both rename and close show a notice instead, and the tab stays
        // first.
        doubleClickOn(title("User scheme"));
        assertEquals("Option is disabled.", dialogText());
        clickOn("OK");
        selectTab("User scheme");
        push(KeyCode.CONTROL, KeyCode.W);
        assertEquals("Option is disabled.", dialogText());
        clickOn("OK");
        assertEquals("User scheme", tabTitles().get(0));
    }
}
