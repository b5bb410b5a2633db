/*
 * Drives the school-profile endpoints: saving a profile with a list of key/value dynamic fields,
 * finding it by its id, by school id and in the full list, and updating it. On update the dynamic
 * fields are replaced, not merged, and a logo left out keeps the stored one. Each test takes its
 * school id from unique(), so profiles made here do not collide with others. It also checks that a
 * second save for the same school id is refused and keeps the first profile, and that an unknown
 * id gives a 400 with a fixed message.
 */
package com.solledex.NambaSchool.SchoolProfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The school profile with its own fields: save, find by id and by school, list, update (fields replaced). */
class SchoolProfileTest extends SchoolTestBase {

    @Test
    void profileIsSavedWithItsFieldsFoundAndUpdated() {
        // unique() must yield digits only, or parseLong throws before any call is made.
        long schoolId = Long.parseLong(unique());
        String name = "Profile School " + schoolId;
        JsonNode saved = call("POST", "/api/school-profile/save", school().token(), Map.of("schoolId", schoolId, "schoolName", name,
                "schoolAddress", "1 Road", "logo", "/logo.png", "dynamicFields", List.of(Map.of("key", "phone", "value", "123"),
                        Map.of("key", "board", "value", "CBSE")))).ok().data();
        long id = saved.path("id").asLong();
        assertEquals(2, saved.path("dynamicFields").size());

        assertEquals(name, call("GET", "/api/school-profile/findbyid?id=" + id, school().token(), null).ok().data().path("schoolName").asText());
        JsonNode bySchool = call("GET", "/api/school-profile/findbyschoolid?schoolid=" + schoolId, school().token(), null).ok().data();
        // Fields come back in saved order, so index 1 is the "board" entry.
        assertEquals("CBSE", bySchool.path("dynamicFields").path(1).path("value").asText());
        boolean listed = false;
        for (JsonNode profile : call("GET", "/api/school-profile/findall", school().token(), null).ok().data()) {
            // Ored over every entry, so the profile counts as listed wherever it appears in the
            // list.
            listed |= profile.path("id").asLong() == id;
        }
        assertTrue(listed);

        // The update sends no logo and no address and only one field, the phone with a new value.
        JsonNode updated = call("POST", "/api/school-profile/update?id=" + id, school().token(), Map.of("schoolId", schoolId,
                "schoolName", name + " Hr Sec", "dynamicFields", List.of(Map.of("key", "phone", "value", "456")))).ok().data();
        assertEquals("/logo.png", updated.path("logo").asText(), "a null logo keeps the stored one");
        JsonNode found = call("GET", "/api/school-profile/findbyid?id=" + id, school().token(), null).ok().data();
        assertEquals(name + " Hr Sec", found.path("schoolName").asText());
        // The exact JSON shows the old two fields were dropped and only the new one is kept.
        assertEquals("[{\"key\":\"phone\",\"value\":\"456\"}]", found.path("dynamicFields").toString());
        // Field rows are matched by the profile's id (not the school id passed in the request),
        // and exactly one row must remain after the replace.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.school_profile_field WHERE school_id = ?",
                Integer.class, id));
    }

    @Test
    void aSecondProfileForTheSameSchoolIsRefused() {
        long schoolId = Long.parseLong(unique());
        call("POST", "/api/school-profile/save", school().token(), Map.of("schoolId", schoolId, "schoolName", "Once")).ok();
        // The refusal is read from the body's status field, not from the HTTP status code.
        assertEquals("error", call("POST", "/api/school-profile/save", school().token(), Map.of("schoolId", schoolId, "schoolName", "Twice"))
                .body().path("status").asText());
        // The first profile's name survives the refused second save.
        assertEquals("Once", call("GET", "/api/school-profile/findbyschoolid?schoolid=" + schoolId, school().token(), null).ok()
                .data().path("schoolName").asText());
    }

    @Test
    void unknownProfileIsReported() {
        // An id the test expects no profile to have.
        Answer answer = call("GET", "/api/school-profile/findbyid?id=987654321", school().token(), null);
        assertEquals(400, answer.status());
        assertEquals("School profile not found", answer.message());
    }
}
