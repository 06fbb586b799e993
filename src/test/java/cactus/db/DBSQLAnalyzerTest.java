/*
 * Tests splitting SQL text on ';'. Comments are dropped, line breaks become spaces, and
 * delimiters, comment markers and doubled quotes inside single-quoted strings stay part of the
 * statement.
 */
package cactus.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class DBSQLAnalyzerTest {

    private List<String> split(String sql) {
        return DBSQLAnalyzer.separateSQLStatements(sql, ';');
    }

    @Test
    void commentsAreDroppedAndLinesJoined() {
        // In "SELECT\r\n 2", the \r and the \n each become a space, which gives three spaces. The
        // final statement has no ';' and is still kept.
        assertEquals(List.of("SELECT 1", "SELECT   2"),
                split("-- first; not a statement\nSELECT 1; /* a; b */ SELECT\r\n 2 -- last"));
    }

    @Test
    void delimiterInsideStringDoesNotSplit() {
        assertEquals(List.of("INSERT INTO t VALUES('a;b')", "INSERT INTO t VALUES('--')"),
                split("INSERT INTO t VALUES('a;b'); INSERT INTO t VALUES('--');"));
    }

    @Test
    void escapedQuoteStaysInsideString() {
        // The doubled quote in 'O''Brien' does not end the string.
        assertEquals(List.of("INSERT INTO t VALUES('O''Brien')", "INSERT INTO t VALUES('x')", "SELECT ''"),
                split("INSERT INTO t VALUES('O''Brien'); INSERT INTO t VALUES('x'); SELECT ''"));
    }
}
