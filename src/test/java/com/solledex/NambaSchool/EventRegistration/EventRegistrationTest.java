/*
 * Checks team registration for events. Members are stored per registration, the academic year is
 * taken from the event, every listing endpoint returns the registration, and an update replaces
 * the members. Refusals are checked to leave the database unchanged: a team over the activity's
 * maxParticipants, an unknown class assignment, and deleting a registration that has a result,
 * which answers 409. The last test shows that an update is held to the limit of the activity
 * already registered, not the activity sent.
 */
package com.solledex.NambaSchool.EventRegistration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.EventManagemnt.EventsTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EventRegistrationTest extends EventsTestSupport {

    private List<Long> ids(String path) {
        // Ids of the registrations returned by the listing at the given path under
        // /api/event-registrations.
        return array(call("GET", "/api/event-registrations" + path, token(), null).ok().data()).findValues("id").stream()
                .map(JsonNode::asLong).toList();
    }

    private int members(long registrationId) {
        // Counts member rows directly in the school's table.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + db("event_registration_members") + " WHERE registration_id = ?",
                Integer.class, registrationId);
    }

    private int teams(String teamName) {
        // Counts registrations by team name; tests make their team names unique.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + db("event_registration") + " WHERE team_name = ?", Integer.class, teamName);
    }

    @Test
    void teamIsRegisteredListedUpdatedAndDeleted() {
        long activity = activity(3);
        long event = event(activity);
        long[] first = student();
        long[] second = student();
        long[] third = student();
        String team = "Red" + unique();
        // Registration takes the class assignment ids, the second element of each student() pair.
        long id = register(event, activity, team, first[1], second[1]);
        assertEquals(2, members(id));
        // No year is sent, yet the row holds the event's year.
        assertEquals(yearId(), jdbc.queryForObject("SELECT academic_year_id FROM " + db("event_registration") + " WHERE id = ?",
                Long.class, id), "the year comes from the event");

        JsonNode read = call("GET", "/api/event-registrations/findbyid?id=" + id, token(), null).ok().data();
        assertEquals(team, read.path("teamName").asText());
        assertTrue(read.path("eventName").asText().startsWith("Event"));
        // Members come back in the order given, each with its student id.
        assertEquals(List.of(first[0], second[0]), read.path("studentClassAssignment").findValues("studentId").stream()
                .map(JsonNode::asLong).toList());
        // dob reflects the date of birth set by student().
        assertEquals("2013-04-05", read.path("studentClassAssignment").path(0).path("dob").asText());
        // Each listing, filtered by event, activity, year or their combinations, must include the
        // registration; the path is the failure message.
        for (String list : List.of("/findall", "/event?eventId=" + event, "/activity?activityId=" + activity,
                "/academic-year?academicYearId=" + yearId(), "/activity/academic-year?activityId=" + activity + "&academicYearId=" + yearId(),
                "/event/academic-year?eventId=" + event + "&academicYearId=" + yearId(),
                "/event/activity/academic-year?eventId=" + event + "&activityId=" + activity + "&academicYearId=" + yearId())) {
            assertTrue(ids(list).contains(id), list);
        }

        // Replacing both members with the third leaves one member row.
        JsonNode updated = call("POST", "/api/event-registrations/update?id=" + id, token(), Map.of("activityId", activity,
                "teamName", team + "B", "studentClassAssignmentIds", List.of(third[1]))).ok().data();
        assertEquals(team + "B", updated.path("teamName").asText());
        assertEquals(third[0], updated.path("studentClassAssignment").path(0).path("studentId").asLong());
        assertEquals(1, members(id));

        call("DELETE", "/api/event-registrations/delete?id=" + id, token(), null).ok();
        assertEquals("Registration not found", call("GET", "/api/event-registrations/findbyid?id=" + id, token(), null).message());
        // The member rows are removed with the registration.
        assertEquals(0, members(id));
    }

    @Test
    void tooManyMembersOrAnUnknownStudentRegisterNothing() {
        long single = activity(1);
        long event = event(single);
        long[] first = student();
        long[] second = student();
        String team = "Solo" + unique();
        // Two members against an activity that allows one.
        Answer tooMany = call("POST", "/api/event-registrations/save", token(), Map.of("eventId", event, "activityId", single,
                "teamName", team, "studentClassAssignmentIds", List.of(first[1], second[1])));
        assertEquals("Maximum participants exceeded", tooMany.message());
        // The refusal stores no team.
        assertEquals(0, teams(team));

        Answer unknown = call("POST", "/api/event-registrations/save", token(), Map.of("eventId", event, "activityId", single,
                "teamName", team, "studentClassAssignmentIds", List.of(999_999)));
        assertEquals(400, unknown.status());
        assertEquals("Student not found", unknown.message());
        // The refusal comes with 400 and leaves no partly saved team.
        assertEquals(0, teams(team), "the refused registration left no team behind");

        long id = register(event, single, team, first[1]);
        // The same limit holds on update, and an unknown assignment is refused with 400 there too.
        assertEquals("Maximum participants exceeded", call("POST", "/api/event-registrations/update?id=" + id, token(),
                Map.of("activityId", single, "teamName", team, "studentClassAssignmentIds", List.of(first[1], second[1]))).message());
        assertEquals(400, call("POST", "/api/event-registrations/update?id=" + id, token(),
                Map.of("activityId", single, "teamName", team, "studentClassAssignmentIds", List.of(999_999))).status());
        assertEquals(1, members(id), "a refused update keeps the members");

        // Once the registration has a result, deleting it answers 409.
        call("POST", "/api/event-results/save", token(), Map.of("registrationId", id, "positionName", "Winner")).ok();
        assertEquals(409, call("DELETE", "/api/event-registrations/delete?id=" + id, token(), null).status());
        assertEquals(1, members(id), "a refused delete keeps the members");
    }

    @Test
    void updateKeepsTheLimitOfTheRegisteredActivity() {
        long single = activity(1);
        long large = activity(5);
        long event = event(single, large);
        long[] first = student();
        long[] second = student();
        long id = register(event, single, "Pair" + unique(), first[1]);
        // Although large allows five, two members are refused, because the limit of the registered
        // single activity still applies.
        assertEquals("Maximum participants exceeded", call("POST", "/api/event-registrations/update?id=" + id, token(),
                Map.of("activityId", large, "teamName", "Pair", "studentClassAssignmentIds", List.of(first[1], second[1]))).message());
        assertEquals(1, members(id));
    }
}
