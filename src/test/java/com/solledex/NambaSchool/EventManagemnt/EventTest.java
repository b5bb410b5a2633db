/*
 * Exercises the event endpoints: create with activities, read, the three listings, update, delete,
 * refusals of unknown ids, and creation without an activity list. The year and activities come
 * from EventsTestSupport. Join rows are counted directly in the event_activities table of the
 * school's database through db().
 */
package com.solledex.NambaSchool.EventManagemnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EventTest extends EventsTestSupport {

    private Map<String, Object> event(String name, Long yearId, List<Long> activityIds) {
        // A HashMap is used because Map.of rejects null values, and yearId or activityIds may be
        // null, as in the last test.
        Map<String, Object> body = new HashMap<>(Map.of("eventName", name, "startDate", "2025-12-01", "endDate", "2025-12-02",
                "description", "annual"));
        body.put("academicYearId", yearId);
        body.put("activityIds", activityIds);
        return body;
    }

    @Test
    void eventWithActivitiesIsCreatedListedReadUpdatedAndDeleted() {
        long run = activity(1);
        long relay = activity(4);
        String name = "SportsDay" + unique();
        // run allows one entrant and relay four; the event links both.
        long id = call("POST", "/api/events/save", token(), event(name, yearId(), List.of(run, relay))).ok().data().path("id").asLong();
        // One join row per linked activity.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("event_activities") + " WHERE event_id = ?", Integer.class, id));

        JsonNode read = call("GET", "/api/events/findbyid?id=" + id, token(), null).ok().data();
        assertEquals(name, read.path("eventName").asText());
        // academicYear carries the year's name, not its id.
        assertEquals(yearName(), read.path("academicYear").asText());
        // Activities are read back in the order they were sent.
        assertEquals(List.of(run, relay), array(read.path("activities")).findValues("id").stream().map(JsonNode::asLong).toList());
        assertTrue(array(call("GET", "/api/events/findall", token(), null).ok().data()).findValuesAsText("eventName").contains(name));
        assertTrue(array(call("GET", "/api/events/findby-academic-id?id=" + yearId(), token(), null).ok().data())
                .findValuesAsText("eventName").contains(name));

        // an empty activity list keeps the activities; a list replaces them
        JsonNode kept = call("POST", "/api/events/update?id=" + id, token(), event(name + "B", yearId(), List.of())).ok().data();
        // The update with an empty list still shows both activities, while its new name takes
        // effect.
        assertEquals(2, kept.path("activities").size());
        assertEquals(name + "B", kept.path("eventName").asText());
        // Sending only relay replaces the pair, leaving a single join row.
        JsonNode replaced = call("POST", "/api/events/update?id=" + id, token(), event(name + "B", yearId(), List.of(relay))).ok().data();
        assertEquals(relay, replaced.path("activities").path(0).path("id").asLong());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("event_activities") + " WHERE event_id = ?", Integer.class, id));

        call("DELETE", "/api/events/delete?id=" + id, token(), null).ok();
        // A deleted event answers the message "Event not found", and its join rows go with it.
        assertEquals("Event not found", call("GET", "/api/events/findbyid?id=" + id, token(), null).message());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + db("event_activities") + " WHERE event_id = ?", Integer.class, id));
    }

    @Test
    void anUnknownYearOrEventIsRefused() {
        // 999999 is taken as an id with no year behind it; the save answers 400 with the year's
        // message.
        Answer noYear = call("POST", "/api/events/save", token(), event("Nowhen" + unique(), 999_999L, List.of(activity(1))));
        assertEquals(400, noYear.status());
        assertEquals("Academic Year not found", noYear.message());
        // An unknown event id gives the same message on update and on delete.
        assertEquals("Event not found", call("POST", "/api/events/update?id=999999", token(),
                event("X", yearId(), List.of())).message());
        assertEquals("Event not found", call("DELETE", "/api/events/delete?id=999999", token(), null).message());
    }

    @Test
    void eventWithoutActivityIdsIsCreated() {
        // A null activityIds can only be sent because event() builds its body in a HashMap.
        long id = call("POST", "/api/events/save", token(), event("Assembly" + unique(), yearId(), null)).ok().data().path("id").asLong();
        // A missing activity list yields an event with no activities rather than an error.
        assertEquals(0, call("GET", "/api/events/findbyid?id=" + id, token(), null).ok().data().path("activities").size());
    }
}
