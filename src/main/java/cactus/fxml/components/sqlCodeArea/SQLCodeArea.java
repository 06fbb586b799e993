/*
 * Extends the RichTextFX CodeArea with SQL colouring and shortcuts that rewrite whole lines. Every
 * text change reruns computeHighlighting, which scans one combined regex over the full text and
 * lays unstyled and styled spans end to end from offset 0. A KEY_PRESSED filter maps the Shortcuts
 * keys to edits of the block of lines the selection touches. firstSelectedLine, lastSelectedLine
 * and lineEnd fix that block, and each edit replaces it with one replaceText and then reselects
 * the result, so a repeated shortcut acts on the same lines.
 */
package cactus.fxml.components.sqlCodeArea;

import cactus.ApplicationContext;
import cactus.IApplicationContextTextEditorFontSizeChanged;
import cactus.util.Shortcuts;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.scene.input.KeyEvent;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.model.TwoDimensional.Bias;
import org.fxmisc.richtext.model.TwoDimensional.Position;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * SQL editor of a tab. Keywords, strings and comments get the style classes keyword, string and
 * comment, defined in keywords.css. The text follows the application's text editor font size, and
 * the line shortcuts of Shortcuts work on every line the selection touches.
 */
public class SQLCodeArea extends CodeArea implements IApplicationContextTextEditorFontSizeChanged {

    /**
     * These words are joined into one case-insensitive alternation. The trailing \b in PATTERN
     * makes a short entry such as IN fail inside INTEGER, so the regex backtracks to the longer
     * entry and the order of the list does not matter.
     */
    private static final String[] KEYWORDS = {
            "ABORT", "ACTION", "ADD", "AFTER", "ALL", "ALTER", "ANALYZE", "AND", "AS", "ASC", "AUTOINCREMENT",
            "BEFORE", "BEGIN", "BETWEEN", "BY", "CASCADE", "CASE", "CAST", "CHECK", "COLLATE", "COLUMN",
            "COMMIT", "CONSTRAINT", "CREATE", "CROSS", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP",
            "ELSE", "END", "ESCAPE", "EXCEPT", "EXISTS", "FOREIGN", "FROM", "FULL", "GLOB", "GROUP", "HAVING",
            "IF", "IN", "INDEX", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE",
            "LIMIT", "NATURAL", "NOT", "NULL", "OFFSET", "ON", "OR", "ORDER", "OUTER", "PRIMARY", "REFERENCES",
            "REPLACE", "RIGHT", "ROLLBACK", "SELECT", "SET", "TABLE", "THEN", "TRIGGER", "UNION", "UNIQUE",
            "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHERE", "WITH",
            "INTEGER", "INT", "TEXT", "REAL", "BLOB", "NUMERIC", "VARCHAR", "CHAR", "DATE", "BOOLEAN",
            "COUNT", "SUM", "AVG", "MIN", "MAX"
    };

    /**
     * At each position the alternatives are tried in the order comment, string, keyword, so a
     * match swallows what it encloses: in "'from' -- where" neither from nor where gets the
     * keyword style. A string may hold doubled quotes. Like a block comment, it still matches
     * while unclosed, so its style runs on to the end while it is being typed.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "(?<COMMENT>--[^\n]*|/\\*(?s:.)*?(\\*/|$))"
                    + "|(?<STRING>'([^']|'')*'?)"
                    + "|(?<KEYWORD>\\b(?i:" + String.join("|", KEYWORDS) + ")\\b)");

    public SQLCodeArea() {
        // The spans built always add up to the text length, as setStyleSpans from offset 0 needs.
        textProperty().addListener((observable, oldValue, newValue) -> setStyleSpans(0, computeHighlighting(newValue)));
        ApplicationContext.get().addListenerTextEditorFontSizeChanged(this);
        // Applies the current size once, since the listener only reacts to later changes.
        OnApplicationContextTextEditorFontSizeChanged();
        // An event filter runs before CodeArea's own key handling, so a shortcut consumed there
        // never also reaches the area's default bindings.
        addEventFilter(KeyEvent.KEY_PRESSED, this::onKeyPressed);
        // The tab typed after a handled Tab or Shift+Tab must not replace the selected lines.
        addEventFilter(KeyEvent.KEY_TYPED, event -> {
            // With no selection and no Shift, the tab passes through and is inserted at the caret
            // like any typed character.
            if ("\t".equals(event.getCharacter()) && (event.isShiftDown() || getSelection().getLength() > 0)) {
                event.consume();
            }
        });
    }

    @Override
    public void OnApplicationContextTextEditorFontSizeChanged() {
        // setStyle replaces the node's whole inline style, so any other inline rule on this area
        // is overwritten here.
        setStyle("-fx-font-size: " + ApplicationContext.get().getTextEditorFontSize() + "px;");
    }

    private void onKeyPressed(KeyEvent event) {
        // A read-only area returns without consuming, so no shortcut changes its text and every
        // key keeps its default handling.
        if (!isEditable()) {
            return;
        }
        if (Shortcuts.shiftTabSelectedLines.match(event)) {
            // Each selected line loses one leading tab, and a line without one is kept as it is.
            editSelectedLines(line -> line.startsWith("\t") ? line.substring(1) : line);
        } else if (event.getCode() == Shortcuts.tabSelectedLines && !event.isShiftDown()) {
            // Tab with no selection is left unconsumed, so its typed tab is inserted as usual.
            if (getSelection().getLength() == 0) {
                return;
            }
            editSelectedLines(line -> "\t" + line);
        } else if (Shortcuts.commentSelectedLines.match(event)) {
            // This is a toggle. Two characters are removed only when every selected line starts
            // with --; otherwise -- is prepended to every line, so "--a" and "b" become "----a"
            // and "--b".
            boolean commented = Arrays.stream(selectedLines().split("\n", -1)).allMatch(line -> line.startsWith("--"));
            editSelectedLines(line -> commented ? line.substring(2) : "--" + line);
        } else if (Shortcuts.duplicateSelectedLines.match(event)) {
            int end = lineEnd(lastSelectedLine());
            String lines = selectedLines();
            replaceText(end, end, "\n" + lines);
            selectRange(end + 1, end + 1 + lines.length());
        } else if (Shortcuts.moveUpSelectedLines.match(event)) {
            int first = firstSelectedLine();
            if (first > 0) {
                String lines = selectedLines();
                int start = getAbsolutePosition(first - 1, 0);
                // This swaps the block with the line above. The span from that line's start to the
                // block's end becomes block, line break, previous line, and the block is
                // reselected at the old start of the line above.
                replaceText(start, lineEnd(lastSelectedLine()), lines + "\n" + getParagraph(first - 1).getText());
                selectRange(start, start + lines.length());
            }
        } else if (Shortcuts.moveDownSelectedLines.match(event)) {
            int last = lastSelectedLine();
            if (last < getParagraphs().size() - 1) {
                String lines = selectedLines();
                String next = getParagraph(last + 1).getText();
                int start = getAbsolutePosition(firstSelectedLine(), 0);
                // This mirrors moving up: the block and the next line become next line, line
                // break, block. The selection starts next.length() + 1 further on, so a block at
                // 16 with "WHERE b = 1;" below it moves to 29.
                replaceText(start, lineEnd(last + 1), next + "\n" + lines);
                selectRange(start + next.length() + 1, start + next.length() + 1 + lines.length());
            }
        } else {
            return;
        }
        event.consume();
    }

    private int firstSelectedLine() {
        return offsetToPosition(getSelection().getStart(), Bias.Forward).getMajor();
    }

    /**
     * A selection that ends at the start of a line leaves that line out.
     */
    private int lastSelectedLine() {
        Position end = offsetToPosition(getSelection().getEnd(), Bias.Forward);
        return end.getMinor() == 0 && end.getMajor() > firstSelectedLine() ? end.getMajor() - 1 : end.getMajor();
    }

    private int lineEnd(int line) {
        // Paragraph length excludes the line break, so this is the offset just before it, or the
        // text end on the last line.
        return getAbsolutePosition(line, getParagraphLength(line));
    }

    private String selectedLines() {
        // The block holds inner line breaks but none at its end, so callers can split it on "\n"
        // into exactly the selected lines.
        return getText(getAbsolutePosition(firstSelectedLine(), 0), lineEnd(lastSelectedLine()));
    }

    /**
     * Replaces each selected line by its edited form and selects the edited lines.
     */
    private void editSelectedLines(UnaryOperator<String> edit) {
        int start = getAbsolutePosition(firstSelectedLine(), 0);
        // The -1 limit keeps trailing empty strings, so a blank selected line still yields an
        // element and no line break is lost in the join.
        String lines = Arrays.stream(selectedLines().split("\n", -1)).map(edit).collect(Collectors.joining("\n"));
        replaceText(start, lineEnd(lastSelectedLine()), lines);
        selectRange(start, start + lines.length());
    }

    static StyleSpans<Collection<String>> computeHighlighting(String text) {
        Matcher matcher = PATTERN.matcher(text);
        StyleSpansBuilder<Collection<String>> spansBuilder = new StyleSpansBuilder<>();
        int lastEnd = 0;
        while (matcher.find()) {
            String styleClass = matcher.group("COMMENT") != null ? "comment"
                    : matcher.group("STRING") != null ? "string" : "keyword";
            // A gap span has length 0 when two matches touch or the text starts with a match. With
            // the span after the loop, every character is covered once, and an empty text still
            // gets one span.
            spansBuilder.add(Collections.emptyList(), matcher.start() - lastEnd);
            spansBuilder.add(Collections.singleton(styleClass), matcher.end() - matcher.start());
            lastEnd = matcher.end();
        }
        spansBuilder.add(Collections.emptyList(), text.length() - lastEnd);
        return spansBuilder.create();
    }
}
