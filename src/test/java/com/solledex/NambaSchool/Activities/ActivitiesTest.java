/*
 * Integration tests of the activity endpoints. They build on EventsTestSupport helpers that create
 * a category, a sport and an academic year, send authenticated requests and return an Answer.
 * Results are checked through responses and, for a rename, directly in the school's
 * activity_master table. A unique suffix keeps names distinct between tests.
 */
package com.solledex.NambaSchool.Activities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.EventManagemnt.EventsTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ActivitiesTest extends EventsTestSupport {

    /**
     * Uses a HashMap because sportId and max may be null and must go out as JSON nulls, which
     * Map.of would reject.
     */
    private Map<String, Object> activity(String name, long categoryId, Long sportId, Integer max) {
        Map<String, Object> body = new HashMap<>();
        body.put("activityName", name);
        body.put("activityCategoryId", categoryId);
        body.put("academicYearId", yearId());
        body.put("groupActivity", true);
        body.put("sportId", sportId);
        body.put("maxParticipants", max);
        return body;
    }

    @Test
    void activityTakesItsTeamSizeFromTheSportAndIsListedUpdatedAndDeleted() {
        long category = category();
        long sport = sport();
        String name = "Relay" + unique();
        // Sends 99 on purpose; the assertion below expects the server to replace it with the team
        // size of the sport that sport() set up.
        Answer created = call("POST", "/api/activities/save", token(), activity(name, category, sport, 99)).ok();
        long id = created.data().path("id").asLong();
        assertEquals(7, created.data().path("maxParticipants").asInt(), "5 players plus 2 substitutes, not the 99 sent");
        assertEquals(sport, created.data().path("sportId").asLong());
        // The response names the academic year rather than only carrying its id.
        assertEquals(yearName(), created.data().path("academicYear").asText());

        // The new activity must be reachable through three reads: by id, in the full list and in
        // the list for its year.
        assertEquals(name, call("GET", "/api/activities/findbyid?id=" + id, token(), null).ok().data().path("activityName").asText());
        assertTrue(array(call("GET", "/api/activities/findall", token(), null).ok().data()).findValuesAsText("activityName").contains(name));
        assertTrue(array(call("GET", "/api/activities/academic-year?academicYearId=" + yearId(), token(), null).ok().data())
                .findValuesAsText("activityName").contains(name));

        // without a sport id the linked sport stays, and the count sent is kept
        Answer updated = call("POST", "/api/activities/update?id=" + id, token(), activity(name + "B", category, null, 4)).ok();
        assertEquals(4, updated.data().path("maxParticipants").asInt());
        assertEquals(sport, updated.data().path("sportId").asLong());
        // Reads the row directly from the school's database, so the check does not depend on the
        // update's response.
        assertEquals(name + "B", jdbc.queryForObject("SELECT activity_name FROM " + db("activity_master") + " WHERE id = ?", String.class, id));

        call("DELETE", "/api/activities/delete?id=" + id, token(), null).ok();
        // After deletion the lookup returns an error message instead of data.
        assertEquals("Activity not found", call("GET", "/api/activities/findbyid?id=" + id, token(), null).message());
    }

    @Test
    void duplicateNamesAndUnknownLinksAreRefused() {
        long category = category();
        String name = "Chess" + unique();
        call("POST", "/api/activities/save", token(), activity(name, category, null, 1)).ok();
        // Lowercasing the name still counts as a duplicate, so the name comparison ignores case.
        assertEquals("Activity already exists",
                call("POST", "/api/activities/save", token(), activity(name.toLowerCase(), category, null, 1)).message());
        // Save wraps its caught exceptions with this prefix, so an unknown category id arrives as
        // a message rather than as an HTTP error.
        assertEquals("An error occurred while : Category not found",
                call("POST", "/api/activities/save", token(), activity("Other" + unique(), 999_999, null, 1)).message());
        // A sportId that matches no row is refused in the same way as an unknown category.
        assertEquals("An error occurred while : Sport not found",
                call("POST", "/api/activities/save", token(), activity("Other" + unique(), category, 999_999L, 1)).message());
        // update catches nothing: the unknown sport reaches the global handler
        long id = call("POST", "/api/activities/save", token(), activity("Third" + unique(), category, null, 1)).ok().data().path("id").asLong();
        // The same unknown sport on update instead comes back as HTTP status 400.
        assertEquals(400, call("POST", "/api/activities/update?id=" + id, token(), activity("Third", category, 999_999L, 1)).status());
    }

    @Test
    void updateToAnotherActivitysNameIsRefused() {
        long category = category();
        String name = "Carrom" + unique();
        call("POST", "/api/activities/save", token(), activity(name, category, null, 2)).ok();
        long id = call("POST", "/api/activities/save", token(), activity("Ludo" + unique(), category, null, 2)).ok().data().path("id").asLong();
        assertEquals("Activity already exists",
                call("POST", "/api/activities/update?id=" + id, token(), activity(name.toUpperCase(), category, null, 2)).message());
        // A fresh name is accepted, which shows the refusal came from the clash and not from the
        // update itself.
        call("POST", "/api/activities/update?id=" + id, token(), activity("Ludo" + unique(), category, null, 3)).ok();
    }
}
