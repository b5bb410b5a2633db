/*
 * Gives the event-related tests shared fixtures and small factories that call the application's
 * endpoints with the school's token. The year, the two classes, the section and the academic class
 * are made once on first use. They are kept in static fields under a lock on
 * EventsTestSupport.class, so every subclass and test reuses them. Students, categories, sports,
 * activities, events and team registrations are made fresh on each call, with names from unique().
 * Each accessor runs the lazy set-up itself, so callers need no particular order.
 */
package com.solledex.NambaSchool.EventManagemnt;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set-up shared by the tests of events, activities, sports and games: one academic year, two classes and a section
 * made through the other parts' endpoints, and students placed in the class; plus the category, sport, activity and
 * event these tests build on.
 */
public abstract class EventsTestSupport extends SchoolTestBase {

    /**
     * Static caches; null means the fixture is not made yet.
     */
    private static Long yearId;
    private static String yearName;
    private static Long classId;
    private static Long otherClassId;
    /**
     * Id of the academic class that links classId to the year; every student() is placed through
     * it.
     */
    private static Long academicClassId;

    protected String token() {
        return school().token();
    }

    /** An academic year of the school: the first one it has, or else 2025-2026, made once. */
    protected long yearId() {
        // The fields are static and shared across tests, so access goes through one class-wide
        // lock. classes() calls yearId() while holding the same lock, which Java's reentrant
        // monitors allow.
        synchronized (EventsTestSupport.class) {
            if (yearId == null) {
                // path(0) of an empty list is a missing node, so a school without years falls
                // through to creating one.
                JsonNode year = call("GET", "/api/academicyear/findall", token(), null).data().path(0);
                if (year.path("id").isMissingNode()) {
                    year = call("POST", "/api/academicyear/save", token(), Map.of(
                            "startDate", "2025-06-01", "endDate", "2026-03-31", "status", true)).ok().data();
                }
                // The name is read from the same answer and serves yearName().
                yearId = year.path("id").asLong();
                yearName = year.path("name").asText();
            }
            return yearId;
        }
    }

    protected String yearName() {
        // Called only to make sure the cache is filled.
        yearId();
        return yearName;
    }

    protected long classId() {
        classes();
        return classId;
    }

    protected long otherClassId() {
        classes();
        return otherClassId;
    }

    private void classes() {
        synchronized (EventsTestSupport.class) {
            if (classId == null) {
                String u = unique();
                // One save makes both classes and answers an array in the order of the names sent.
                JsonNode made = call("POST", "/api/class/save", token(), Map.of(
                        "className", List.of("Class" + u, "OtherClass" + u), "isActive", true)).ok().data();
                classId = made.path(0).path("id").asLong();
                otherClassId = made.path(1).path("id").asLong();
                long section = call("POST", "/api/Sections/save", token(), Map.of("sectionName", List.of("A" + u)))
                        .ok().data().path(0).path("id").asLong();
                // Only the first class is linked to the year with the section; otherClassId stays
                // unlinked.
                call("POST", "/api/academic-classes/save", token(), Map.of(
                        "academicYearId", yearId(), "classEntityId", classId, "sectionIds", List.of(section))).ok();
                // The academic class id is found by listing the year's academic classes and
                // matching classEntityId.
                for (JsonNode aca : call("GET", "/api/academic-classes/findby-academic?acaId=" + yearId(), token(), null)
                        .ok().data()) {
                    if (aca.path("classEntityId").asLong() == classId) {
                        academicClassId = aca.path("id").asLong();
                    }
                }
            }
        }
    }

    /** A new student placed in the class; returns {studentId, studentClassAssignmentId}. */
    protected long[] student() {
        // Makes sure academicClassId is set before the student is placed.
        classes();
        String u = unique();
        Map<String, Object> student = new HashMap<>();
        student.put("firstName", "Kid" + u);
        student.put("lastName", "Test");
        student.put("dateOfBirth", "2013-04-05");
        student.put("gender", "Female");
        // mobile() gives a string, which is sent as a number.
        student.put("mobile", Long.parseLong(mobile()));
        student.put("email", "parent" + u + "@school.test");
        student.put("fatherName", "Father" + u);
        student.put("admissionNumber", "ADM" + u);
        // standard carries the class id.
        student.put("standard", classId);
        long studentId = call("POST", "/api/student/save", token(), student).ok().data().path("id").asLong();
        call("POST", "/api/student-class-assignment/class-assign", token(), Map.of(
                "academicClassAssignmentId", academicClassId, "studentIds", List.of(studentId))).ok();
        // The assignment id is found by listing the academic class's placements and matching the
        // student. If none matches, an AssertionError fails the test.
        for (JsonNode sca : call("GET", "/api/student-class-assignment/findby-academic?acaId=" + academicClassId, token(), null)
                .ok().data()) {
            if (sca.path("studentId").asLong() == studentId) {
                // [0] is the student id; [1] is the class assignment id that register() takes.
                return new long[] {studentId, sca.path("id").asLong()};
            }
        }
        throw new AssertionError("student " + studentId + " was not placed in the class");
    }

    protected long category() {
        return call("POST", "/api/activity-categories/save", token(), Map.of("categoryName", "Category" + unique()))
                .ok().data().path("id").asLong();
    }

    /** A sport of 5 players plus 2 substitutes. */
    protected long sport() {
        return call("POST", "/api/sports/save", token(), Map.of("sportName", "Sport" + unique(), "playersPerTeam", 5,
                "mainPlayers", 5, "substitutePlayers", 2, "teamSport", true)).ok().data().path("id").asLong();
    }

    /** An activity without a sport, allowing maxParticipants entrants. */
    protected long activity(int maxParticipants) {
        // groupActivity is true exactly when more than one entrant is allowed, so activity(1) is
        // solo and activity(3) is a group.
        return call("POST", "/api/activities/save", token(), Map.of("activityName", "Activity" + unique(),
                "activityCategoryId", category(), "academicYearId", yearId(), "groupActivity", maxParticipants > 1,
                "maxParticipants", maxParticipants)).ok().data().path("id").asLong();
    }

    protected long event(long... activityIds) {
        // The long varargs are boxed into a List<Long> so they can be sent as a JSON array.
        List<Long> ids = new java.util.ArrayList<>();
        for (long id : activityIds) {
            ids.add(id);
        }
        return call("POST", "/api/events/save", token(), Map.of("eventName", "Event" + unique(), "startDate", "2025-12-01",
                "endDate", "2025-12-02", "academicYearId", yearId(), "activityIds", ids)).ok().data().path("id").asLong();
    }

    /** Registers a team and returns its id (read back from the event's list: the answer carries none). */
    protected long register(long eventId, long activityId, String teamName, long... studentClassAssignmentIds) {
        List<Long> ids = new java.util.ArrayList<>();
        for (long id : studentClassAssignmentIds) {
            ids.add(id);
        }
        call("POST", "/api/event-registrations/save", token(), Map.of("eventId", eventId, "activityId", activityId,
                "teamName", teamName, "studentClassAssignmentIds", ids)).ok();
        // Returns the first registration of the event whose team name matches; callers pass unique
        // names.
        for (JsonNode reg : call("GET", "/api/event-registrations/event?eventId=" + eventId, token(), null).ok().data()) {
            if (teamName.equals(reg.path("teamName").asText())) {
                return reg.path("id").asLong();
            }
        }
        throw new AssertionError("team " + teamName + " not listed for event " + eventId);
    }

    protected String db(String table) {
        // Backticks quote the school's database name so it is read as one identifier, whatever
        // characters it holds.
        return "`" + school().dbName() + "`." + table;
    }
}
