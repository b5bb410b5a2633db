/*
 * Records, lists, updates and deletes a result for a registered team, and follows its effect on
 * the student performance listing. Before a result, the student's entry reads Participated. Once a
 * result exists, its positionName takes that place, and deleting the result brings Participated
 * back. A result for an unknown registration answers 400.
 */
package com.solledex.NambaSchool.EventResults;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.EventManagemnt.EventsTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EventResultTest extends EventsTestSupport {

    private JsonNode performance(long studentId) {
        // Performance entries of one student; the tests read entry 0, as the new student is in one
        // registration only.
        return call("GET", "/api/event-results/student?studentId=" + studentId, token(), null).ok().data();
    }

    @Test
    void resultIsRecordedListedAndShownInTheStudentsPerformance() {
        long activity = activity(2);
        long event = event(activity);
        long[] student = student();
        String team = "Green" + unique();
        long registration = register(event, activity, team, student[1]);
        // Right after registration, with no result, the status is Participated.
        assertEquals("Participated", performance(student[0]).path(0).path("participationStatus").asText());

        JsonNode created = call("POST", "/api/event-results/save", token(), Map.of("registrationId", registration,
                "positionName", "Winner", "positionOrder", 1, "remarks", "fast")).ok().data();
        long id = created.path("id").asLong();
        // The team name and year are not sent; they come from the registration.
        assertEquals(team, created.path("teamName").asText());
        assertEquals(yearId(), created.path("academicYearId").asLong());
        assertEquals("Winner", call("GET", "/api/event-results/findbyid?id=" + id, token(), null).ok().data().path("positionName").asText());
        // Each listing, by event, activity or year, must hold the new result; the path is the
        // failure message.
        for (String list : List.of("/findall", "/event?eventId=" + event, "/activity?activityId=" + activity,
                "/academic-year?academicYearId=" + yearId())) {
            assertTrue(array(call("GET", "/api/event-results" + list, token(), null).ok().data()).findValues("id").stream()
                    .anyMatch(n -> n.asLong() == id), list);
        }

        JsonNode entry = performance(student[0]).path(0);
        assertEquals("Winner", entry.path("participationStatus").asText());
        assertEquals(1, entry.path("positionOrder").asInt());
        assertEquals(event, entry.path("eventId").asLong());
        assertEquals(yearName(), entry.path("academicYear").asText());
        // The category is the one made by activity(), named with the prefix "Category".
        assertTrue(entry.path("categoryName").asText().startsWith("Category"));

        // The update sends only the position fields, and the new position name shows at once in
        // the performance entry.
        call("POST", "/api/event-results/update?id=" + id, token(), Map.of("positionName", "Runner-up", "positionOrder", 2)).ok();
        assertEquals("Runner-up", performance(student[0]).path(0).path("participationStatus").asText());

        call("DELETE", "/api/event-results/delete?id=" + id, token(), null).ok();
        assertEquals("Result not found", call("GET", "/api/event-results/findbyid?id=" + id, token(), null).message());
        // With the result deleted, the entry falls back to Participated.
        assertEquals("Participated", performance(student[0]).path(0).path("participationStatus").asText());
    }

    @Test
    void aResultForAnUnknownRegistrationIsRefused() {
        // 999999 is taken as a registration id that does not exist.
        Answer answer = call("POST", "/api/event-results/save", token(), Map.of("registrationId", 999_999, "positionName", "Winner"));
        assertEquals(400, answer.status());
        assertEquals("Registration not found", answer.message());
    }
}
