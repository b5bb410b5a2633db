/*
 * Exercises the attendance endpoints on classes and students provided by SchoolSetup. It covers
 * marking the morning and afternoon sessions, reading the merged day row back, QR scans, reports
 * and look-ups, and single-row corrections. Two private helpers carry most calls: mark posts one
 * session for the first students of a ClassSection in order, and dayOf finds one student's row for
 * a date. The last test reaches into the attendance service's scheduler through Spring's test
 * utilities, runs the queued push tasks at once and checks the captured log output.
 */
package com.solledex.NambaSchool.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.teacher.SchoolSetup;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/** Class attendance by session, QR scan, reports, corrections and the delayed absent push, in the school's database. */
@ExtendWith(OutputCaptureExtension.class)
class StudentAttendanceTest extends SchoolSetup {

    /**
     * Needed only to reach the service's private scheduler field in the last test.
     */
    @Autowired
    private StudentAttendanceService attendanceService;

    /**
     * Statuses map by position to the section's students, so each status needs a student at that
     * index. Each remark is the session name plus the index, e.g. morning1 for the second student.
     */
    private Answer mark(ClassSection cs, long teacherId, LocalDate date, String session, String... statuses) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < statuses.length; i++) {
            rows.add(Map.of("studentId", cs.studentIds().get(i), "status", statuses[i], "remarks", session + i));
        }
        // Returns the Answer unchecked so tests can assert a refusal as well as a success.
        return call("POST", "/api/attendance/save", school().token(), Map.of("academicClassAssignmentId", cs.acaId(),
                "date", date.toString(), "markedBy", teacherId, "session", session, "attendances", rows));
    }

    private JsonNode dayOf(ClassSection cs, LocalDate date, long studentId) {
        // Reads every row of the class for that date; throwing an assertion error instead of
        // returning null points a failure at the missing row itself.
        for (JsonNode row : array(call("GET", "/api/attendance/by-class-date?acaId=" + cs.acaId() + "&date=" + date,
                school().token(), null).ok().data())) {
            if (row.path("studentId").asLong() == studentId) {
                return row;
            }
        }
        throw new AssertionError("no attendance of student " + studentId + " on " + date);
    }

    @Test
    void morningAndAfternoonAreMergedIntoTheDaysStatus() {
        ClassSection cs = classSection(2);
        long teacherId = teacher();
        LocalDate today = LocalDate.now();
        mark(cs, teacherId, today, "morning", "PRESENT", "ABSENT").ok();
        // The afternoon goes through save-or-update, and both students are marked PRESENT.
        call("POST", "/api/attendance/save-or-update", school().token(), Map.of("academicClassAssignmentId", cs.acaId(),
                "date", today.toString(), "markedBy", teacherId, "session", "afternoon", "attendances", List.of(
                        Map.of("studentId", cs.studentIds().get(0), "status", "PRESENT"),
                        Map.of("studentId", cs.studentIds().get(1), "status", "PRESENT")))).ok();

        // PRESENT in both sessions stays PRESENT. ABSENT then PRESENT becomes HALF_DAY_PRESENT,
        // keeps the morning remark with a "Morning: " prefix, and records the afternoon marker
        // separately.
        assertEquals("PRESENT", dayOf(cs, today, cs.studentIds().get(0)).path("status").asText());
        JsonNode second = dayOf(cs, today, cs.studentIds().get(1));
        assertEquals("HALF_DAY_PRESENT", second.path("status").asText());
        assertEquals("Morning: morning1", second.path("remarks").asText());
        assertEquals(teacherId, second.path("markedByAfternoonId").asLong());
    }

    @Test
    void aMarkedSessionOfAnEarlierDayIsNotChanged() {
        ClassSection cs = classSection(1);
        long teacherId = teacher();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        mark(cs, teacherId, yesterday, "morning", "PRESENT").ok();
        // Re-marking the same session of a past day is refused and the stored morning status stays
        // PRESENT. The unmarked afternoon can still be added, and it merges to HALF_DAY_PRESENT.
        Answer refused = mark(cs, teacherId, yesterday, "morning", "ABSENT");
        assertEquals("error", refused.body().path("status").asText());
        assertEquals("PRESENT", dayOf(cs, yesterday, cs.studentIds().get(0)).path("morningStatus").asText());
        mark(cs, teacherId, yesterday, "afternoon", "ABSENT").ok();
        assertEquals("HALF_DAY_PRESENT", dayOf(cs, yesterday, cs.studentIds().get(0)).path("status").asText());
    }

    @Test
    void scannedQrCodeMarksTheStudentPresentInItsClassOnce() {
        ClassSection cs = classSection(1);
        long teacherId = teacher();
        long studentId = cs.studentIds().get(0);
        // The QR text names only the student; the reply itself resolves the student's class set-up
        // and class name.
        Map<String, Object> scan = Map.of("qrData", "STUDENT:" + studentId, "session", "morning", "markedBy", teacherId);
        JsonNode first = call("POST", "/api/attendance/scan-qr", school().token(), scan).ok().data();
        assertEquals(cs.acaId(), first.path("academicClassAssignmentId").asLong());
        assertEquals(cs.className(), first.path("className").asText());
        assertFalse(first.path("alreadyMarked").asBoolean());
        // A second scan of the same session succeeds but reports alreadyMarked instead of marking
        // again.
        assertTrue(call("POST", "/api/attendance/scan-qr", school().token(), scan).ok().data().path("alreadyMarked").asBoolean());
        assertEquals("PRESENT", dayOf(cs, LocalDate.now(), studentId).path("morningStatus").asText());
    }

    @Test
    void reportsAndLookUpsReadTheMarkedDays() {
        ClassSection cs = classSection(2);
        long teacherId = teacher();
        LocalDate today = LocalDate.now();
        // The second student is present only in the morning of the day before and absent in both
        // sessions today: 2 days, 0.5 present days, and 0.5 / 2 = 25%.
        mark(cs, teacherId, today.minusDays(1), "morning", "PRESENT", "PRESENT").ok();
        mark(cs, teacherId, today.minusDays(1), "afternoon", "PRESENT", "ABSENT").ok();
        mark(cs, teacherId, today, "morning", "ABSENT", "ABSENT").ok();
        mark(cs, teacherId, today, "afternoon", "ABSENT", "ABSENT").ok();
        long studentId = cs.studentIds().get(1);

        JsonNode report = call("GET", "/api/attendance/student-report?studentId=" + studentId + "&acaId=" + cs.acaId()
                + "&filter=CUSTOM&fromDate=" + today.minusDays(1) + "&toDate=" + today, school().token(), null).ok().data();
        assertEquals(2, report.path("totalDays").asInt());
        assertEquals(0.5, report.path("presentDays").asDouble());
        assertEquals(25.0, report.path("attendancePercentage").asDouble());

        // Sessions merge into one row per day, so two days give two rows for the student.
        assertEquals(2, array(call("GET", "/api/attendance/getByStudentId?id=" + studentId, school().token(), null).ok().data()).size());
        // Two students over two days give the four rows this teacher is expected to have marked.
        assertEquals(4, array(call("GET", "/api/attendance/getByTeacherId?id=" + teacherId, school().token(), null).ok().data()).size());
        long rowId = dayOf(cs, today, studentId).path("id").asLong();
        assertEquals(studentId, call("GET", "/api/attendance/findbyid?id=" + rowId, school().token(), null).ok().data().path("studentId").asLong());
        assertTrue(array(call("GET", "/api/attendance/findall?acaId=" + cs.yearId(), school().token(), null).ok().data()).size() >= 4);
        assertTrue(array(call("GET", "/api/attendance/status", school().token(), null).ok().data()).size() > 0);

        // The status entry for this one class shows two students and both sessions marked today.
        JsonNode statuses = call("GET", "/api/attendance/teacher-class-statuses?acaIds=" + cs.acaId() + "&date=" + today,
                school().token(), null).ok().data().path(0);
        assertEquals(2, statuses.path("studentCount").asInt());
        assertTrue(statuses.path("morningMarked").asBoolean() && statuses.path("afternoonMarked").asBoolean());
        assertTrue(call("GET", "/api/attendance/class-report?acaId=" + cs.acaId() + "&startDate=" + today.minusDays(1)
                + "&endDate=" + today, school().token(), null).ok().data().size() > 0);
    }

    @Test
    void oneRowIsCorrected() {
        ClassSection cs = classSection(1);
        long teacherId = teacher();
        mark(cs, teacherId, LocalDate.now().minusDays(2), "morning", "ABSENT").ok();
        long rowId = dayOf(cs, LocalDate.now().minusDays(2), cs.studentIds().get(0)).path("id").asLong();
        // The attendances list carries one entry, which is applied to the row named by id.
        call("POST", "/api/attendance/update?id=" + rowId, school().token(), Map.of("attendances",
                List.of(Map.of("status", "LEAVE", "remarks", "approved")))).ok();
        JsonNode row = call("GET", "/api/attendance/findbyid?id=" + rowId, school().token(), null).ok().data();
        assertEquals("LEAVE", row.path("status").asText());
        assertEquals("approved", row.path("remarks").asText());
    }

    @Test
    void aCorrectionIsKeptWhenTheOtherSessionIsMarkedLater() {
        ClassSection cs = classSection(1);
        long teacherId = teacher();
        LocalDate day = LocalDate.now().minusDays(2);
        mark(cs, teacherId, day, "morning", "ABSENT").ok();
        long rowId = dayOf(cs, day, cs.studentIds().get(0)).path("id").asLong();
        call("POST", "/api/attendance/update?id=" + rowId, school().token(), Map.of("attendances",
                List.of(Map.of("status", "LEAVE", "remarks", "approved")))).ok();
        // The later afternoon mark merges with the corrected LEAVE rather than the original
        // ABSENT, so the day's status stays LEAVE.
        mark(cs, teacherId, day, "afternoon", "LEAVE").ok();
        assertEquals("LEAVE", dayOf(cs, day, cs.studentIds().get(0)).path("status").asText());
    }

    @Test
    void delayedAbsentPushRunsInTheSchoolOnAnotherThread(CapturedOutput output) throws Exception {
        ClassSection cs = classSection(1);
        long teacherId = teacher();
        // Gives the student's mapped parent an active Android device token, so the absent push has
        // someone to go to.
        long parentId = jdbc.queryForObject("SELECT user_id FROM " + table("parent_student_mapping") + " WHERE student_id = ?",
                Long.class, cs.studentIds().get(0));
        jdbc.update("INSERT INTO " + table("user_device") + " (user_id, role, device_type, fcm_token, is_active)"
                + " VALUES (?, 'PARENTS', 'android', ?, 1)", parentId, "token-" + unique());
        // getUltimateTargetObject unwraps any Spring proxy so the real service's private scheduler
        // field can be read.
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) ReflectionTestUtils.getField(
                (Object) AopTestUtils.getUltimateTargetObject(attendanceService), "scheduler");
        // A snapshot of the queue before marking lets the test tell which tasks the marks added.
        List<Runnable> before = new ArrayList<>(pool.getQueue());

        // Absent in both sessions today is what schedules the delayed push.
        mark(cs, teacherId, LocalDate.now(), "morning", "ABSENT").ok();
        mark(cs, teacherId, LocalDate.now(), "afternoon", "ABSENT").ok();

        List<Runnable> added = new ArrayList<>(pool.getQueue());
        added.removeAll(before);
        assertFalse(added.isEmpty(), "an absent push was scheduled");
        // Each new task is removed from the queue so it cannot run a second time when its delay
        // ends. It is then run on a fresh thread and joined at once, which checks that it works
        // away from the request thread.
        for (Runnable task : added) {
            pool.remove(task);
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        // A logged failure for the parent's user id is taken as proof that the push to that parent
        // was attempted.
        assertTrue(output.getAll().contains("of user " + parentId + " failed"), "the absent push to the parent was tried");
    }
}
