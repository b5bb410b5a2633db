/*
 * Integration tests of the activity-category endpoints built on EventsTestSupport. One test takes
 * a category through create, list, read, update and delete. The other shows that category names
 * are unique regardless of case, checking both the response and the activity_category table
 * directly.
 */
package com.solledex.NambaSchool.ActivityCategory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.EventManagemnt.EventsTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ActivityCategoryTest extends EventsTestSupport {

    @Test
    void categoryIsCreatedListedReadUpdatedAndDeleted() {
        String name = "Athletics" + unique();
        Answer created = call("POST", "/api/activity-categories/save", token(),
                Map.of("categoryName", name, "description", "track")).ok();
        long id = created.data().path("id").asLong();
        assertEquals("track", created.data().path("description").asText());
        // Confirms in the database that exactly one row holds this id and name.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("activity_category") + " WHERE id = ? AND category_name = ?",
                Integer.class, id, name));

        assertTrue(array(call("GET", "/api/activity-categories/findall", token(), null).ok().data()).findValuesAsText("categoryName")
                .contains(name));
        assertEquals(name, call("GET", "/api/activity-categories/findbyid?id=" + id, token(), null).ok().data().path("categoryName").asText());

        Answer updated = call("POST", "/api/activity-categories/update?id=" + id, token(),
                Map.of("categoryName", name + "X", "description", "field")).ok();
        assertEquals(name + "X", updated.data().path("categoryName").asText());
        assertEquals("field", call("GET", "/api/activity-categories/findbyid?id=" + id, token(), null).ok().data().path("description").asText());

        call("DELETE", "/api/activity-categories/delete?id=" + id, token(), null).ok();
        // After deletion the lookup by id answers with this message.
        assertEquals("Category not found", call("GET", "/api/activity-categories/findbyid?id=" + id, token(), null).message());
    }

    @Test
    void aNameThatDiffersOnlyInCaseIsRefused() {
        String name = "Arts" + unique();
        call("POST", "/api/activity-categories/save", token(), Map.of("categoryName", name)).ok();
        // Same name in upper case, sent to save again.
        Answer again = call("POST", "/api/activity-categories/save", token(), Map.of("categoryName", name.toUpperCase()));
        // The refusal shows in the body's status field, not as a thrown error.
        assertEquals("error", again.body().path("status").asText());
        assertEquals("Category already exists", again.message());
        // A case-insensitive count of 1 proves the refused save wrote no second row.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("activity_category") + " WHERE LOWER(category_name) = LOWER(?)",
                Integer.class, name));
    }
}
