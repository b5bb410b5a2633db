package com.solledex.NambaSchool.academics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Records of the academic structure made through the program's endpoints in the shared school: years far in the
 * future (so they overlap no one else's), classes, sections, class set-ups, students and roll templates.
 */
public abstract class AcademicTestBase extends SchoolTestBase {

    /** The next free calendar year; every year made here takes two (start and end). */
    private static final AtomicInteger NEXT_YEAR = new AtomicInteger(5000 + 2 * ThreadLocalRandom.current().nextInt(1500));

    protected static int freeYear() {
        return NEXT_YEAR.getAndAdd(2);
    }

    protected static void assertError(Answer answer) {
        assertEquals("error", answer.body().path("status").asText(), () -> answer.body().toString());
    }

    /** A year from June of startYear to March of the next year; returns its id. */
    protected long newYear(int startYear, boolean active) {
        return call("POST", "/api/academicyear/save", school().token(), Map.of(
                "startDate", startYear + "-06-01", "endDate", (startYear + 1) + "-03-31", "status", active))
                .ok().data().path("id").asLong();
    }

    /** The id of the active year, or null. */
    protected Long activeYear() {
        for (JsonNode year : array(call("GET", "/api/academicyear/findall", school().token(), null).data())) {
            if (year.path("status").asBoolean()) {
                return year.path("id").asLong();
            }
        }
        return null;
    }

    /** Makes the year active again (restores the shared school's active year after a test moved it). */
    protected void activate(Long yearId) {
        if (yearId != null) {
            call("POST", "/api/academicyear/updatebyid?id=" + yearId, school().token(), Map.of("status", true)).ok();
        }
    }

    /** Classes with these names (made unique) and subjects; returns their ids in order. */
    protected List<Long> newClasses(List<Long> subjectIds, String... names) {
        List<String> unique = new ArrayList<>();
        for (String name : names) {
            unique.add(name + " " + unique());
        }
        Map<String, Object> body = new HashMap<>(Map.of("className", unique, "description", "test", "isActive", true));
        body.put("subjectids", subjectIds);
        List<Long> ids = new ArrayList<>();
        for (JsonNode saved : call("POST", "/api/class/save", school().token(), body).ok().data()) {
            ids.add(saved.path("id").asLong());
        }
        return ids;
    }

    protected long newSection() {
        return call("POST", "/api/Sections/save", school().token(), Map.of("sectionName", List.of("S" + unique())))
                .ok().data().path(0).path("id").asLong();
    }

    protected long newSubject() {
        return call("POST", "/api/subject/save", school().token(), Map.of("subjects",
                List.of(Map.of("subjectName", "Subject " + unique(), "subjectcode", "C" + unique()))))
                .ok().data().path(0).path("id").asLong();
    }

    /** Sets up the class in the year with these sections; returns the set-up (ACA) ids in section order. */
    protected List<Long> newAcademicClasses(long yearId, long classId, Long... sectionIds) {
        call("POST", "/api/academic-classes/save", school().token(), Map.of(
                "academicYearId", yearId, "classEntityId", classId, "sectionIds", List.of(sectionIds), "isFreezed", false)).ok();
        List<Long> ids = new ArrayList<>();
        for (Long sectionId : sectionIds) {
            for (JsonNode aca : call("GET", "/api/academic-classes/findby-academic?acaId=" + yearId, school().token(), null).ok().data()) {
                if (aca.path("classEntityId").asLong() == classId && aca.path("sectionId").asLong() == sectionId) {
                    ids.add(aca.path("id").asLong());
                }
            }
        }
        return ids;
    }

    /** A student saved through the student part's endpoint; returns the id. */
    protected long newStudent(String firstName, Long classId) {
        String id = unique();
        Map<String, Object> body = new HashMap<>(Map.of("firstName", firstName, "lastName", "L" + id, "fatherName", "Father " + id,
                "email", "parent" + id + "@school.test", "mobile", Long.parseLong(mobile()), "admissionNumber", "ADM" + id,
                "dateOfBirth", "2015-01-01", "gender", "Female"));
        if (classId != null) {
            body.put("standard", classId);
        }
        return call("POST", "/api/student/save", school().token(), body).ok().data().path("id").asLong();
    }

    /** A roll-number template for these classes in the year; returns its id. */
    protected long newTemplate(long yearId, String prefix, List<Long> classIds) {
        return call("POST", "/api/roll-template/save", school().token(), Map.of("templateName", "T" + unique(), "prefix", prefix,
                "startNumber", 1, "digits", 3, "academicYearId", yearId, "isAdmissionNumber", false, "classIds", classIds))
                .ok().data().path("id").asLong();
    }

    /** Places the students (in this order) in the section through the bulk assignment. */
    protected void place(long acaId, Long... studentIds) {
        call("POST", "/api/student-class-assignment/assign", school().token(), Map.of("assignments",
                List.of(Map.of("academicClassAssignmentId", acaId, "studentIds", List.of(studentIds))))).ok();
    }
}
