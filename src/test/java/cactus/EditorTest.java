/*
 * UI tests of the SQL editor through real keystrokes: the editor and window zoom, the line
 * shortcuts, highlighting, the read-only editor, and the About and Shortcuts dialogs. Each check
 * reads back what the keys left in the area or in ApplicationContext.
 */
package cactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cactus.fxml.components.sqlCodeArea.SQLCodeArea;
import cactus.fxml.components.sqlTab.SQLTabInitialScheme;

import java.util.List;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

class EditorTest extends AppTestBase {

    /**
     * Three lines that start at offsets 0, 9 and 16.
     */
    private static final String TEXT = "SELECT a\nFROM t\nWHERE b = 1;";

    /**
     * Puts the text in the selected tab and selects from the middle of its first line to the
     * middle of its second.
     */
    private SQLCodeArea prepare(String text) {
        setText(text);
        SQLCodeArea area = codeArea();
        interact(() -> area.selectRange(3, 12));
        return area;
    }

    @Test
    void editorAndWindowZoom() {
        ApplicationContext context = ApplicationContext.get();
        double size = context.getDefaultFontSize();
        selectTab("SQL script");
        clickOn(codeArea());
        // Ctrl+= grows only the editor font, by 2.
        push(KeyCode.CONTROL, KeyCode.EQUALS);
        assertEquals(size + 2, context.getTextEditorFontSize());
        assertTrue(codeArea().getStyle().contains("-fx-font-size: " + (size + 2) + "px"), codeArea().getStyle());
        // Ctrl+Shift+= grows the window font by 2 and puts it on the root pane.
        push(KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.EQUALS);
        assertEquals(size + 2, context.getFontSize());
        assertEquals("-fx-font-size: " + (size + 2) + "px;", lookup("#rootAnchorPane").query().getStyle());
        // Past the window's largest size, neither font grows any more.
        for (int i = 0; i < 4; i++)
            push(KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.EQUALS);
        // After five window steps the window font has stopped growing, and the editor font stays 2
        // above it.
        assertTrue(context.getFontSize() + 2 > 18, "window font " + context.getFontSize());
        assertEquals(context.getFontSize() + 2, context.getTextEditorFontSize());
        // Steps the window font back to the default, 2 per press.
        for (double steps = (context.getFontSize() - size) / 2; steps > 0; steps--)
            push(KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.MINUS);
        assertEquals(size, context.getFontSize());
        // Shrinking the window font leaves the editor font where it was.
        assertEquals(size + 2, context.getTextEditorFontSize());
        fireMenu("Reset zoom");
        assertEquals(size, context.getTextEditorFontSize());
        assertEquals(size, context.getFontSize());
        assertTrue(codeArea().getStyle().contains("-fx-font-size: " + size + "px"), codeArea().getStyle());
    }

    @Test
    void lineShortcutsWorkOnSelectedLines() {
        selectTab("SQL script");
        SQLCodeArea area = prepare(TEXT);
        type(KeyCode.TAB);
        // Only the two selected lines get a tab, and the third is untouched.
        assertEquals("\tSELECT a\n\tFROM t\nWHERE b = 1;", area.getText());
        push(KeyCode.SHIFT, KeyCode.TAB);
        assertEquals(TEXT, area.getText());
        push(KeyCode.CONTROL, KeyCode.SLASH);
        // Neither line started with --, so both get it, and the next Ctrl+/ takes it off again.
        assertEquals("--SELECT a\n--FROM t\nWHERE b = 1;", area.getText());
        push(KeyCode.CONTROL, KeyCode.SLASH);
        assertEquals(TEXT, area.getText());
        push(KeyCode.CONTROL, KeyCode.D);
        assertEquals("SELECT a\nFROM t\nSELECT a\nFROM t\nWHERE b = 1;", area.getText());
        assertEquals("SELECT a\nFROM t", area.getSelectedText());
        push(KeyCode.ALT, KeyCode.DOWN);
        assertEquals("SELECT a\nFROM t\nWHERE b = 1;\nSELECT a\nFROM t", area.getText());
        push(KeyCode.ALT, KeyCode.UP);
        assertEquals("SELECT a\nFROM t\nSELECT a\nFROM t\nWHERE b = 1;", area.getText());
        assertEquals("SELECT a\nFROM t", area.getSelectedText());
        assertEquals(9 + 7, area.getSelection().getStart());

        interact(() -> area.selectRange(0, 0));
        // With an empty selection, Tab is no line shortcut and just types a tab at the caret.
        type(KeyCode.TAB);
        assertTrue(area.getText().startsWith("\tSELECT a\nFROM t\n"), area.getText());
    }

    @Test
    void keywordsStringsAndCommentsAreHighlighted() {
        selectTab("SQL script");
        // The keyword from sits inside a string and where inside a line comment, so neither should
        // get the keyword style.
        setText("select 'from' -- where\n/* x */ FROM t");
        SQLCodeArea area = codeArea();
        // Offsets 0, 8, 17, 26 and 32 fall in select, the string, the line comment, the block
        // comment and FROM.
        assertEquals(List.of("keyword"), List.copyOf(area.getStyleOfChar(0)));
        assertEquals(List.of("string"), List.copyOf(area.getStyleOfChar(8)));
        assertEquals(List.of("comment"), List.copyOf(area.getStyleOfChar(17)));
        assertEquals(List.of("comment"), List.copyOf(area.getStyleOfChar(26)));
        assertEquals(List.of("keyword"), List.copyOf(area.getStyleOfChar(32)));
        // The end of the text, after t, has no style class.
        assertTrue(area.getStyleOfChar(37).isEmpty());
    }

    @Test
    void readOnlyEditorIsNotChanged() {
        interact(() -> {
            SQLTabInitialScheme tab = new SQLTabInitialScheme();
            tabPane().addTab(tab);
            tab.setSQL(TEXT);
            tabPane().getSelectionModel().select(tab);
        });
        clickOn(codeArea());
        interact(() -> codeArea().selectRange(3, 12));
        type(KeyCode.TAB);
        push(KeyCode.CONTROL, KeyCode.SLASH);
        push(KeyCode.CONTROL, KeyCode.D);
        push(KeyCode.ALT, KeyCode.DOWN);
        // Only the trailing newline differs from TEXT; the keys are skipped because the area is
        // not editable.
        assertEquals(TEXT + "\n", codeArea().getText());
    }

    @Test
    void aboutNamesProgramAndVersion() {
        fireMenu("About");
        // The About text begins with the program name and version.
        assertTrue(dialogText().startsWith("Cactus 1.3.0\n"), dialogText());
        clickOn("Close");
        fireMenu("Shortcuts");
        assertTrue(dialogText().contains("Ctrl+D:\t\tDuplicate selected lines\n"), dialogText());
        clickOn("Close");
    }
}
