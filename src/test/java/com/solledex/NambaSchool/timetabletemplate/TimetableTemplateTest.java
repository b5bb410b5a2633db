/*
 * Checks timetable templates through their endpoints with the school owner's token, and then in
 * the school's tables. A template made by template(classId) is read back and found by its class.
 * It is then renamed and moved to another class, and finally deleted. Deleting must also clear the
 * link held in class_entity, and a template that a slot uses must stay.
 */
package com.solledex.NambaSchool.timetabletemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.teacher.SchoolSetup;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Timetable templates with working days, periods and breaks, linked to classes, in the school's database. */
class TimetableTemplateTest extends SchoolSetup {

    @Test
    void templateIsCreatedLinkedToItsClassesUpdatedAndDeleted() {
        ClassSection cs = classSection(0);
        long id = template(cs.classId());

        JsonNode found = call("GET", "/api/timetable-templates/findbyid?id=" + id, school().token(), null).ok().data();
        // The working days come back in order, first the value of today() and then Monday. The
        // first break lasts 15 minutes, and the linked class is the one the template was made for.
        assertEquals(List.of(today(), "Monday"), List.of(found.path("workingDays").path(0).asText(), found.path("workingDays").path(1).asText()));
        assertEquals(15, found.path("breaks").path(0).path("duration").asInt());
        assertEquals(cs.classId(), found.path("classIds").path(0).asLong());
        assertEquals(id, call("GET", "/api/timetable-templates/findbyclass?classId=" + cs.classId(), school().token(), null)
                .ok().data().path("id").asLong());
        assertTrue(call("GET", "/api/timetable-templates/findall", school().token(), null).ok().data().size() > 0);

        ClassSection other = classSection(0);
        // The update replaces the name, days, periods and breaks, and swaps the linked class for
        // another one.
        call("POST", "/api/timetable-templates/update?id=" + id, school().token(), Map.of("templateName", "Renamed",
                "workingDays", List.of("Monday"), "periodsPerDay", 6, "periodDuration", 45, "startTime", "09:00",
                "breaks", List.of(), "classIds", List.of(other.classId()))).ok();
        found = call("GET", "/api/timetable-templates/findbyid?id=" + id, school().token(), null).ok().data();
        assertEquals("Renamed", found.path("templateName").asText());
        assertEquals(6, found.path("periodsPerDay").asInt());
        assertEquals(List.of(other.classId()), List.of(found.path("classIds").path(0).asLong()));

        // After the delete, no template row remains and no class_entity row points to it.
        call("DELETE", "/api/timetable-templates/delete?id=" + id, school().token(), null).ok();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("timetable_template") + " WHERE id = ?", Integer.class, id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("class_entity") + " WHERE timetable_template_id = ?",
                Integer.class, id));
    }

    @Test
    void templateInUseByASlotIsNotDeleted() {
        ClassSection cs = classSection(0);
        long id = template(cs.classId());
        // A slot that uses the template makes the delete answer error and leaves the template row
        // in place.
        call("POST", "/api/timetable-assignments/save", school().token(), slot(cs, id, "Monday", 1, null)).ok();
        Answer refused = call("DELETE", "/api/timetable-templates/delete?id=" + id, school().token(), null);
        assertEquals("error", refused.body().path("status").asText());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("timetable_template") + " WHERE id = ?", Integer.class, id));
    }
}
