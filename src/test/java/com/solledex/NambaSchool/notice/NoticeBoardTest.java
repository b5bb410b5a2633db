/*
 * Runs one notice board entry through save, list, update, find and delete over the API, then
 * confirms removal in the notice_board table. The update sends only a new title, and the find
 * shows that content was kept. The list and find responses nest their payload in a second data
 * field.
 */
package com.solledex.NambaSchool.notice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The older notice board: save, find, list, update (null fields kept) and delete. */
class NoticeBoardTest extends SchoolTestBase {

    @Test
    void noticeBoardEntryIsSavedFoundUpdatedAndDeleted() {
        String title = "Board " + unique();
        JsonNode saved = call("POST", "/api/notice/save", school().token(), Map.of("title", title, "description", "D", "content", "C",
                "date", "2026-01-10", "image", "http://img/x.png")).ok().data();
        long id = saved.path("id").asLong();
        // The date comes back in the same text form it was sent in.
        assertEquals("2026-01-10", saved.path("date").asText());

        // Scans every listed item, since the new entry may sit anywhere in the list.
        boolean listed = false;
        for (JsonNode item : call("GET", "/api/notice/findall", school().token(), null).ok().data().path("data")) {
            listed |= item.path("id").asLong() == id;
        }
        assertTrue(listed);

        call("POST", "/api/notice/update?id=" + id, school().token(), Map.of("title", title + " new")).ok();
        JsonNode found = call("GET", "/api/notice/findbyid?id=" + id, school().token(), null).ok().data().path("data");
        assertEquals(title + " new", found.path("title").asText());
        // content was not part of the update but keeps its saved value.
        assertEquals("C", found.path("content").asText());

        call("DELETE", "/api/notice/delete?id=" + id, school().token(), null).ok();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.notice_board WHERE id = ?", Integer.class, id));
    }
}
