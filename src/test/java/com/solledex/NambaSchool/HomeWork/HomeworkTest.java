/*
 * Drives homework through the HTTP endpoints and through the injected service's daily run, and
 * checks the results with SQL against the school's tables. Assigning makes a pending status row
 * and a notification receiver for each student, and attempts a push to a parent with a registered
 * device. Edits move the students' due dates, status changes feed the progress counts, and
 * deleting removes the status and attachment rows. The daily run marks only overdue pending rows
 * absent. OutputCaptureExtension lets the first test read the log to confirm that the push was
 * attempted.
 */
package com.solledex.NambaSchool.HomeWork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.teacher.SchoolSetup;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** Homework assign, edit, delete, lists, progress, status changes and the daily overdue run, in the school's database. */
@ExtendWith(OutputCaptureExtension.class)
class HomeworkTest extends SchoolSetup {

    /**
     * Injected so that the daily overdue run can be called directly in a test.
     */
    @Autowired
    private HomeworkServiceImpl homeworkService;

    @Test
    void assignedHomeworkGivesEachStudentAPendingRowANoticeAndTriesAPushToParents(CapturedOutput output) {
        ClassSection cs = classSection(2);
        // The parent linked to the first student gets an active device row with a unique token, so
        // assigning homework has a device to push to.
        long parentId = jdbc.queryForObject("SELECT user_id FROM " + table("parent_student_mapping") + " WHERE student_id = ?",
                Long.class, cs.studentIds().get(0));
        jdbc.update("INSERT INTO " + table("user_device") + " (user_id, role, device_type, fcm_token, is_active)"
                + " VALUES (?, 'PARENTS', 'android', ?, 1)", parentId, "token-" + unique());

        long id = homework(cs, LocalDate.now().plusDays(3).toString());

        // Each of the two students gets one PENDING row.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("homework_student_status")
                + " WHERE homework_id = ? AND status = 'PENDING'", Integer.class, id));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("notification_receiver") + " r JOIN "
                + table("notification_alert") + " a ON a.id = r.notification_id WHERE a.reference_id = ? AND a.type = 'HOMEWORK'",
                Integer.class, id));
        // The log line naming the parent's user id shows that the push was attempted. Its failure
        // is expected here.
        assertTrue(output.getAll().contains("of user " + parentId + " failed"), "the push to the parent's device was tried and logged");
    }

    @Test
    void homeworkIsEditedListedProgressedAndDeleted() {
        ClassSection cs = classSection(2);
        long id = homework(cs, LocalDate.now().plusDays(3).toString());

        Map<String, Object> edit = new HashMap<>();
        edit.put("title", "Edited");
        edit.put("description", "Read chapter 2");
        String due = LocalDate.now().plusDays(5).toString();
        edit.put("dueDate", due);
        edit.put("attachments", List.of(Map.of("attachmentUrl", "http://files.local/a.pdf", "description", "sheet")));
        call("POST", "/api/homework/update?id=" + id, school().token(), edit).ok();
        assertEquals("Edited", call("GET", "/api/homework/findbyid?id=" + id, school().token(), null).ok().data().path("title").asText());
        // Both students' rows must carry the edited due date as their submission_date.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("homework_student_status")
                + " WHERE homework_id = ? AND submission_date = ?", Integer.class, id, due), "the students' rows got the new date");

        JsonNode progress = call("GET", "/api/homework/progress?id=" + id, school().token(), null).ok().data();
        assertEquals(2, progress.path("totalStudents").asInt());
        // The status endpoint takes the id of a student's status row, not the student id.
        long firstRow = progress.path("students").path(0).path("id").asLong();
        call("POST", "/api/homework/status?id=" + firstRow + "&status=COMPLETED", school().token(), null).ok();
        // The bulk change takes a JSON list of status-row ids, with the new status as a query
        // parameter.
        call("POST", "/api/homework/bulk?status=NOT_COMPLETED", school().token(),
                List.of(progress.path("students").path(1).path("id").asLong())).ok();

        progress = call("GET", "/api/homework/progress?id=" + id, school().token(), null).ok().data();
        // One row COMPLETED and one NOT_COMPLETED out of two gives 50 %.
        assertEquals(1, progress.path("completed").asInt());
        assertEquals(1, progress.path("notCompleted").asInt());
        assertEquals(50, progress.path("percentage").asInt());

        JsonNode listed = null;
        // The list is searched for this homework. If it is absent, listed stays null and the next
        // line fails.
        for (JsonNode hw : array(call("GET", "/api/homework/findall?acaId=" + cs.yearId(), school().token(), null).ok().data())) {
            if (hw.path("id").asLong() == id) {
                listed = hw;
            }
        }
        assertEquals(50.0, listed.path("percentage").asDouble());
        assertEquals(1, array(call("GET", "/api/homework/class?classId=" + cs.acaId(), school().token(), null).ok().data()).size());

        // Deleting the homework must also remove its student status rows and its attachments.
        call("DELETE", "/api/homework/delete?id=" + id, school().token(), null).ok();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("homework_student_status") + " WHERE homework_id = ?",
                Integer.class, id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("homework_attachments") + " WHERE homework_id = ?",
                Integer.class, id));
    }

    @Test
    void dailyRunMarksOverduePendingRowsAbsentInTheSchoolAndPassesOverRowsWithNoDate() {
        ClassSection cs = classSection(1);
        // One homework has no due date, one was due yesterday and one is due tomorrow.
        long undated = homework(cs, null);
        long overdue = homework(cs, LocalDate.now().minusDays(1).toString());
        long due = homework(cs, LocalDate.now().plusDays(1).toString());

        // Only the row due yesterday should turn ABSENT. The undated row and the row due tomorrow
        // stay PENDING.
        homeworkService.markAbsent();

        String status = "SELECT status FROM " + table("homework_student_status") + " WHERE homework_id = ?";
        assertEquals("ABSENT", jdbc.queryForObject(status, String.class, overdue));
        assertEquals("PENDING", jdbc.queryForObject(status, String.class, undated));
        assertEquals("PENDING", jdbc.queryForObject(status, String.class, due));
    }

    @Test
    void aDailyHomeworkEditedWithoutADueDateKeepsItsOwn() {
        ClassSection cs = classSection(1);
        // A Daily Homework saved without a dueDate gets a submission date of tomorrow, as the
        // check below shows.
        long id = call("POST", "/api/homework/save", school().token(), Map.of("title", "Daily", "taskType", "Daily Homework",
                "academicClassId", cs.acaId(), "subjectId", cs.subjectId(), "description", "Page 2")).ok().data().path("id").asLong();
        // The edit sends no dueDate, and the homework's own date must be kept rather than cleared.
        call("POST", "/api/homework/update?id=" + id, school().token(), Map.of("title", "Edited", "description", "Page 3")).ok();
        assertEquals(LocalDate.now().plusDays(1), jdbc.queryForObject("SELECT submission_date FROM " + table("homework")
                + " WHERE id = ?", LocalDate.class, id));
    }
}
