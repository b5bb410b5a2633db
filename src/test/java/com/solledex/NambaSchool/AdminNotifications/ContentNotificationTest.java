/*
 * Integration test for content notifications, run with the administrator token from ClassSetUp. It
 * saves a notification and checks the row in the main database's content_notification table. It
 * then finds it in the list, updates every field, reads the changes back, deletes it and confirms
 * that a later lookup reports it missing.
 */
package com.solledex.NambaSchool.AdminNotifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.chat.ClassSetUp;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The platform's content notifications, kept in the main database: save, list, find, update, delete. */
class ContentNotificationTest extends ClassSetUp {

    @Test
    void contentNotificationIsSavedListedUpdatedAndDeletedInTheMainDatabase() {
        String token = adminToken();
        String heading = "Welcome " + unique();
        // The unique heading lets the database check and the list scan below pick out this row.
        long id = call("POST", "/api/content-notification/save", token, Map.of("moduleName", "Dashboard", "headingName", heading,
                "bodyContent", "<p>Hi</p>", "position", 1, "active", true)).ok().data().path("id").asLong();
        assertEquals(heading, jdbc.queryForObject("SELECT heading_name FROM yaarky_super_admin.content_notification WHERE id = ?",
                String.class, id));

        boolean listed = false;
        for (JsonNode item : call("GET", "/api/content-notification/findall", token, null).ok().data()) {
            // The OR-assignment keeps the flag true once the id has been seen, whatever comes
            // after it.
            listed |= item.path("id").asLong() == id;
        }
        assertTrue(listed);

        // The update resends every field, changing the heading, body, position and active flag.
        call("POST", "/api/content-notification/updatebyid?id=" + id, token, Map.of("moduleName", "Dashboard", "headingName", heading + "!",
                "bodyContent", "<p>Bye</p>", "position", 2, "active", false)).ok();
        JsonNode found = call("GET", "/api/content-notification/findbyid?id=" + id, token, null).ok().data();
        assertEquals(heading + "!", found.path("headingName").asText());
        // Position moves from 1 to 2, proving the update was stored and not only echoed back.
        assertEquals(2, found.path("position").asInt());

        call("DELETE", "/api/content-notification/deletebyid?id=" + id, token, null).ok();
        // After deletion the lookup returns this message instead of data.
        assertEquals("ContentNotification is not found",
                call("GET", "/api/content-notification/findbyid?id=" + id, token, null).message());
    }
}
