package cactus.fxml.components.sqlCodeArea;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * SQL editor of a tab. Keywords, strings and comments get the style classes keyword, string and
 * comment, defined in keywords.css.
 */
public class SQLCodeArea extends CodeArea {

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

    private static final Pattern PATTERN = Pattern.compile(
            "(?<COMMENT>--[^\n]*|/\\*(?s:.)*?(\\*/|$))"
                    + "|(?<STRING>'([^']|'')*'?)"
                    + "|(?<KEYWORD>\\b(?i:" + String.join("|", KEYWORDS) + ")\\b)");

    public SQLCodeArea() {
        textProperty().addListener((observable, oldValue, newValue) -> setStyleSpans(0, computeHighlighting(newValue)));
    }

    static StyleSpans<Collection<String>> computeHighlighting(String text) {
        Matcher matcher = PATTERN.matcher(text);
        StyleSpansBuilder<Collection<String>> spansBuilder = new StyleSpansBuilder<>();
        int lastEnd = 0;
        while (matcher.find()) {
            String styleClass = matcher.group("COMMENT") != null ? "comment"
                    : matcher.group("STRING") != null ? "string" : "keyword";
            spansBuilder.add(Collections.emptyList(), matcher.start() - lastEnd);
            spansBuilder.add(Collections.singleton(styleClass), matcher.end() - matcher.start());
            lastEnd = matcher.end();
        }
        spansBuilder.add(Collections.emptyList(), text.length() - lastEnd);
        return spansBuilder.create();
    }
}
