/*
 * Checks that a schema failing partway throws SQLException and keeps none of its earlier tables.
 * Table "a" comes before the broken statement, yet after the next schema only "b" is listed.
 */
package cactus.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DBConnectionTest {

    @Test
    void failedSchemaLeavesNothingForTheNextOne() throws SQLException {
        DBConnection db = new DBConnection();
        assertThrows(SQLException.class, () -> db.executeDBSchema("CREATE TABLE a(x); CREATE TABLE broken(;"));
        db.executeDBSchema("CREATE TABLE b(y);");
        assertEquals(List.of("b"), db.getStructureByType("TABLE").stream().map(DBStructureInfo::getName).collect(Collectors.toList()));
    }
}
