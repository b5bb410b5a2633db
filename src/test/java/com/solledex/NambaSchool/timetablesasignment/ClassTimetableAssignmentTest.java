/*
 * Exercises the timetable assignment endpoints with the school owner's token. Slots, each a class
 * section, template, day, period and optional teacher, are saved one at a time and in bulk, then
 * updated, listed and deleted. Results are checked both in the replies and in the school's
 * class_timetable_assignment table. Every test builds its own class sections, template and
 * teacher, so counts filtered by teacher id belong to that test alone. A refused request shows up
 * as a body status of "error", and the counts taken afterwards show whether a refused bulk saved
 * anything.
 */
package com.solledex.NambaSchool.timetablesasignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.teacher.SchoolSetup;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Class timetable slots, the teacher-clash check, class and teacher timetables and completion status, in the school's database. */
class ClassTimetableAssignmentTest extends SchoolSetup {

    private static final String BASE = "/api/timetable-assignments";

    @Test
    void slotsAreSavedOneAndInBulkUpdatedAndDeleted() {
        ClassSection cs = classSection(0);
        long templateId = template(cs.classId());
        long teacherId = teacher();
        // One slot is saved alone and two more in one bulk call, all on Monday periods 1 to 3 with
        // the same teacher. The bulk reply lists both new slots.
        long one = call("POST", BASE + "/save", school().token(), slot(cs, templateId, "Monday", 1, teacherId)).ok().data().path("id").asLong();
        JsonNode bulk = call("POST", BASE + "/bulk", school().token(), List.of(
                slot(cs, templateId, "Monday", 2, teacherId), slot(cs, templateId, "Monday", 3, teacherId))).ok().data();
        assertEquals(2, bulk.size());

        // Update takes the id as a query parameter and a full slot body. Reading the slot back
        // shows period 5 and the class section's class name.
        call("POST", BASE + "/update?id=" + one, school().token(), slot(cs, templateId, "Monday", 5, teacherId)).ok();
        JsonNode updated = call("GET", BASE + "/findbyid?id=" + one, school().token(), null).ok().data();
        assertEquals(5, updated.path("period").asInt());
        assertEquals(cs.className(), updated.path("className").asText());

        call("DELETE", BASE + "/delete?id=" + one, school().token(), null).ok();
        // bulk-delete takes its ids in a JSON body. With all three slots gone, no row is left for
        // this teacher.
        call("DELETE", BASE + "/bulk-delete", school().token(), Map.of("ids", List.of(
                bulk.path(0).path("id").asLong(), bulk.path(1).path("id").asLong()))).ok();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("class_timetable_assignment") + " WHERE teacher_id = ?",
                Integer.class, teacherId));
    }

    @Test
    void aTeacherCannotHoldTwoClassesInOnePeriod() {
        ClassSection cs = classSection(0);
        ClassSection other = classSection(0);
        long templateId = template(cs.classId());
        long teacherId = teacher();
        call("POST", BASE + "/save", school().token(), slot(cs, templateId, "Monday", 1, teacherId)).ok();

        // The same teacher in Monday period 1 of another class section clashes with the slot
        // already saved.
        assertEquals("error", call("POST", BASE + "/save", school().token(), slot(other, templateId, "Monday", 1, teacherId)).body().path("status").asText());
        // A bulk list that clashes with an existing slot is refused as a whole. So is a list whose
        // own two slots clash with each other, here at period 4.
        assertEquals("error", call("POST", BASE + "/bulk", school().token(), List.of(slot(other, templateId, "Monday", 2, teacherId),
                slot(other, templateId, "Monday", 1, teacherId))).body().path("status").asText());
        assertEquals("error", call("POST", BASE + "/bulk", school().token(), List.of(slot(cs, templateId, "Monday", 4, teacherId),
                slot(other, templateId, "Monday", 4, teacherId))).body().path("status").asText());
        // A free period 3 saves, but moving that slot onto period 1 by update clashes.
        long moved = call("POST", BASE + "/save", school().token(), slot(other, templateId, "Monday", 3, teacherId)).ok().data().path("id").asLong();
        assertEquals("error", call("POST", BASE + "/update?id=" + moved, school().token(), slot(other, templateId, "Monday", 1, teacherId))
                .body().path("status").asText());
        // Only the period 1 slot and the slot at period 3 exist, so neither refused bulk left its
        // other slot behind.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("class_timetable_assignment") + " WHERE teacher_id = ?",
                Integer.class, teacherId));
    }

    @Test
    void slotDeleteLooksAtTheSlotNotAtTemplatesInUse() {
        ClassSection cs = classSection(0);
        // A template in use whose id is also the id of a slot: that slot is still deleted.
        long id = 1000 + Math.max(
                jdbc.queryForObject("SELECT COALESCE(MAX(id), 0) FROM " + table("class_timetable_assignment"), Long.class),
                jdbc.queryForObject("SELECT COALESCE(MAX(id), 0) FROM " + table("timetable_template"), Long.class));
        // The template table's auto-increment is set 1000 past the highest id in either table. The
        // next template then gets an id that no slot has yet, which the assertion confirms.
        jdbc.execute("ALTER TABLE " + table("timetable_template") + " AUTO_INCREMENT = " + id);
        long templateId = template(cs.classId());
        assertEquals(id, templateId);
        // A slot saved through the endpoint puts the template in use. A second slot is then
        // inserted by SQL, taking the template's id as its own id.
        call("POST", BASE + "/save", school().token(), slot(cs, templateId, "Monday", 1, null)).ok();
        jdbc.update("INSERT INTO " + table("class_timetable_assignment") + " (id, class_id, section_id, day, period,"
                + " academic_class_assignment_id, template_id) VALUES (?, ?, ?, 'Monday', 2, ?, ?)",
                id, cs.classId(), cs.sectionId(), cs.acaId(), templateId);

        // Deleting by that id removes the slot, even though a template in use shares the id. Once
        // the slot is gone, both single and bulk delete of that id answer error.
        call("DELETE", BASE + "/delete?id=" + id, school().token(), null).ok();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("class_timetable_assignment") + " WHERE id = ?", Integer.class, id));
        assertEquals("error", call("DELETE", BASE + "/delete?id=" + id, school().token(), null).body().path("status").asText());
        assertEquals("error", call("DELETE", BASE + "/bulk-delete", school().token(), Map.of("ids", List.of(id))).body().path("status").asText());
    }

    @Test
    void classSectionAndTeacherTimetablesListEverySlot() {
        ClassSection cs = classSection(0);
        long templateId = template(cs.classId());
        long teacherId = teacher();
        // Three slots for one class section: two with the teacher, and one with no teacher at
        // period 4 on the day given by today().
        call("POST", BASE + "/bulk", school().token(), List.of(slot(cs, templateId, "Monday", 1, teacherId),
                slot(cs, templateId, "Monday", 2, teacherId), slot(cs, templateId, today(), 4, null))).ok();

        JsonNode classSlots = call("GET", BASE + "/class-section?classId=" + cs.classId() + "&section=" + cs.sectionId(),
                school().token(), null).ok().data();
        // The class-section and template lookups list all three slots. The teacher's timetable
        // lists only the two that name the teacher, each with the class name filled in.
        assertEquals(3, classSlots.size());
        assertEquals(3, call("GET", BASE + "/findbytemplateidandacademicclassassignmentid?templateId=" + templateId
                + "&academicClassAssignmentId=" + cs.acaId(), school().token(), null).ok().data().size());
        JsonNode teacherSlots = call("GET", BASE + "/teacher/" + teacherId, school().token(), null).ok().data();
        assertEquals(2, teacherSlots.size());
        assertEquals(cs.className(), teacherSlots.path(0).path("className").asText());
        // findall covers every slot in the school's database, so the other tests' slots are
        // counted as well, and the size is only checked as at least three.
        assertTrue(call("GET", BASE + "/findall", school().token(), null).ok().data().size() >= 3);
    }

    @Test
    void completionStatusCountsFilledPeriodsAgainstTheTemplate() {
        ClassSection cs = classSection(0);
        // The template has one working day with two periods, so the class section needs 2 periods
        // in all.
        long templateId = call("POST", "/api/timetable-templates/save", school().token(), Map.of("templateName", "Two" + unique(),
                "workingDays", List.of("Monday"), "periodsPerDay", 2, "periodDuration", 40, "startTime", "08:00",
                "breaks", List.of(), "classIds", List.of(cs.classId()))).ok().data().path("id").asLong();
        ClassSection bare = classSection(0);

        // Filling one of the two periods gives IN_PROGRESS, and filling both gives COMPLETED with
        // 2 of 2. A class section linked to no template gives NO_TEMPLATE.
        call("POST", BASE + "/save", school().token(), slot(cs, templateId, "Monday", 1, null)).ok();
        assertEquals("IN_PROGRESS", status(cs).path("status").asText());
        call("POST", BASE + "/save", school().token(), slot(cs, templateId, "Monday", 2, null)).ok();
        JsonNode done = status(cs);
        assertEquals("COMPLETED", done.path("status").asText());
        assertEquals(2, done.path("totalPeriodsRequired").asInt());
        assertEquals(2, done.path("assignedPeriods").asInt());
        assertEquals("NO_TEMPLATE", status(bare).path("status").asText());
    }

    /**
     * Fetches the status list for the class section's academic year and returns the row whose
     * academicClassAssignmentId equals the acaId. The test fails if no such row is there.
     */
    private JsonNode status(ClassSection cs) {
        for (JsonNode row : array(call("GET", BASE + "/status?academicYearId=" + cs.yearId(), school().token(), null).ok().data())) {
            if (row.path("academicClassAssignmentId").asLong() == cs.acaId()) {
                return row;
            }
        }
        throw new AssertionError("no status for " + cs.acaId());
    }
}
