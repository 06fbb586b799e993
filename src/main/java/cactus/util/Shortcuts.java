/*
 * Shared key bindings for the application's actions, kept as constants for matching key events.
 * SHORTCUT_DOWN stands for Ctrl, or Command on macOS. The zoom bindings come in pairs: the Shift
 * variant of the same key is global zoom, the plain one zooms the text editor. build and run are
 * bare key codes, and tabSelectedLines is a bare Tab while its reverse needs Shift.
 */
package cactus.util;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

public class Shortcuts {
    /**
     * The three save-as variants differ only in the function key: F2, F3 and F9, each with the
     * shortcut modifier.
     */
    public static final KeyCodeCombination SaveAsWithTestDataWithData = new KeyCodeCombination(KeyCode.F2, KeyCombination.SHORTCUT_DOWN);
    public static final KeyCodeCombination SaveAsWithTestDataWithoutData = new KeyCodeCombination(KeyCode.F3, KeyCombination.SHORTCUT_DOWN);
    public static final KeyCodeCombination SaveAsWithTestDataBoth = new KeyCodeCombination(KeyCode.F9, KeyCombination.SHORTCUT_DOWN);
    public static final KeyCodeCombination newTab = new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN);
    public static final KeyCodeCombination closeCurrentTab = new KeyCodeCombination(KeyCode.W, KeyCombination.SHORTCUT_DOWN);
    public static final KeyCodeCombination textEditorZoomIn = new KeyCodeCombination(KeyCode.EQUALS, KeyCombination.SHORTCUT_DOWN);
    public static final KeyCodeCombination textEditorZoomOut = new KeyCodeCombination(KeyCode.MINUS  , KeyCombination.SHORTCUT_DOWN);
    /**
     * Adds Shift to the editor zoom-in combination, so the two are told apart by the Shift
     * modifier alone.
     */
    public static final KeyCodeCombination globalZoomIn = new KeyCodeCombination(KeyCode.EQUALS, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN);
    public static final KeyCodeCombination globalZoomOut = new KeyCodeCombination(KeyCode.MINUS  , KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN);
    /**
     * Bare key codes carry no modifiers; they are compared against the event's key code only.
     */
    public static final KeyCode build = KeyCode.F4;
    public static final KeyCode run = KeyCode.F5;
    public static final KeyCode tabSelectedLines = KeyCode.TAB;
    public static final KeyCodeCombination shiftTabSelectedLines = new KeyCodeCombination(KeyCode.TAB, KeyCombination.SHIFT_DOWN);
    public static final KeyCodeCombination commentSelectedLines = new KeyCodeCombination(KeyCode.SLASH, KeyCombination.SHORTCUT_DOWN);
    public static final KeyCodeCombination duplicateSelectedLines = new KeyCodeCombination(KeyCode.D, KeyCombination.SHORTCUT_DOWN);
    /**
     * Alt with the Up or Down arrow moves the selected lines.
     */
    public static final KeyCodeCombination moveUpSelectedLines = new KeyCodeCombination(KeyCode.UP, KeyCombination.ALT_DOWN);
    public static final KeyCodeCombination moveDownSelectedLines = new KeyCodeCombination(KeyCode.DOWN, KeyCombination.ALT_DOWN);

}
