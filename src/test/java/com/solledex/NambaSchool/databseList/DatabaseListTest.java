/*
 * Runs one database-list row through create, update, read and delete with the shared school's
 * token, checking the create directly in that school's database.
 */
package com.solledex.NambaSchool.databseList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

/** The database-name list: create, update, read, delete, in the caller's database. */
class DatabaseListTest extends SchoolTestBase {

    @Test
    void createUpdateReadAndDelete() {
        String token = school().token();
        String name = "pool_" + unique();
        // Create answers with the bare new id as data, not an object.
        long id = call("POST", "/api/databaselist/create", token, Map.of("dbName", name, "status", false)).ok().data().asLong();
        assertEquals(name, jdbc.queryForObject("SELECT db_name FROM `" + school().dbName() + "`.database_list WHERE id = ?",
                String.class, id));

        // Update replaces both name and status; findbyid and findall then show the new values.
        call("POST", "/api/databaselist/update?id=" + id, token, Map.of("dbName", name + "_used", "status", true)).ok();
        JsonNode one = call("GET", "/api/databaselist/findbyid?id=" + id, token, null).ok().data();
        assertEquals(name + "_used", one.path("dbName").asText());
        assertTrue(one.path("status").asBoolean());
        assertTrue(StreamSupport.stream(call("GET", "/api/databaselist/findall", token, null).ok().data().spliterator(), false)
                .anyMatch(row -> row.path("id").asLong() == id));

        call("DELETE", "/api/databaselist/delete?id=" + id, token, null).ok();
        // Once deleted, findbyid answers with a not-found message, and a second delete is not a
        // success.
        assertEquals("Exam not found", call("GET", "/api/databaselist/findbyid?id=" + id, token, null).message());
        assertFalse("success".equals(call("DELETE", "/api/databaselist/delete?id=" + id, token, null).body().path("status").asText()));
    }
}
