/*
 * Drives the teacher attendance endpoints over HTTP, both as a fresh teacher with its own token
 * and as the shared ADMIN, then checks the JSON replies. Teacher calls go to plain paths. ADMIN
 * calls pass through inSchool so they act on the school's database. Each test makes its own
 * teacher, and the past days come from pastWeekday. The settings row is shared by every test in
 * the school's database. So the tests that change it put back a 09:00 to 17:00 day, a 10-minute
 * grace and 8 overtime hours, which the late, status and overtime numbers here rely on.
 */
package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A teacher's own punches, the admin's list and corrections, the settings and the dashboards. */
class TeacherAttendanceTest extends TeacherAttendanceTestSupport {

    @Test
    void teacherChecksInAndOutAndSeesTodayAndHistory() {
        Teacher teacher = newTeacher();
        // The check-in goes through the teacher's own token. The test expects the reply to name
        // the teacher by employee id and to record the punch type as WEB_PORTAL.
        Answer in = call("POST", "/api/teacher-attendance/check-in", teacher.token(), Map.of("location", "Gate", "device", "web")).ok();
        assertEquals(teacher.employeeId(), in.data().path("employeeId").asText());
        assertEquals("WEB_PORTAL", in.data().path("attendanceType").asText());
        call("POST", "/api/teacher-attendance/check-out", teacher.token(), Map.of("remarks", "done")).ok();
        Answer today = call("GET", "/api/teacher-attendance/today", teacher.token(), null).ok();
        // Today's row must now hold a check-out time. The whole reply body is the failure message,
        // so a miss shows what came back.
        assertTrue(today.data().hasNonNull("checkOutTime"), today.body().toString());
        LocalDate now = LocalDate.now();
        // History is asked for the current month and year. The teacher is new, so exactly one row
        // is expected, and its id must match today's row.
        Answer history = call("GET", "/api/teacher-attendance/history?month=" + now.getMonthValue() + "&year=" + now.getYear(),
                teacher.token(), null).ok();
        assertEquals(1, history.data().size());
        assertEquals(today.data().path("id").asLong(), history.data().path(0).path("id").asLong());
    }

    @Test
    void secondCheckInAndTeacherUseOfAdminActionsAreRefused() {
        Teacher teacher = newTeacher();
        call("POST", "/api/teacher-attendance/check-in", teacher.token(), Map.of()).ok();
        // A second check-in on the same day is refused with 400. So are the ADMIN list and manual
        // entry when they are called with a teacher's token.
        assertEquals(400, call("POST", "/api/teacher-attendance/check-in", teacher.token(), Map.of()).status());
        assertEquals(400, call("GET", "/api/teacher-attendance/admin-list", teacher.token(), null).status());
        assertEquals(400, call("POST", "/api/teacher-attendance/manual", teacher.token(),
                Map.of("employeeId", teacher.employeeId(), "attendanceDate", pastWeekday().toString())).status());
    }

    @Test
    void adminListsAddsEditsAndDeletesAttendance() {
        Teacher teacher = newTeacher();
        LocalDate day = pastWeekday();
        // The body is copied into a HashMap because Map.of is immutable, and the edit below reuses
        // it with a new check-in time.
        Map<String, Object> manual = new HashMap<>(Map.of("employeeId", teacher.employeeId(), "attendanceDate", day.toString(),
                "checkInTime", day + "T09:30:00", "checkOutTime", day + "T17:30:00", "remarks", "forgot to punch"));
        Answer added = call("POST", inSchool("/api/teacher-attendance/manual"), admin(), manual).ok();
        // The office starts at 09:00 with a 10-minute grace, so a 09:30 check-in gives 30 − 10 =
        // 20 late minutes and status LATE.
        assertEquals("LATE", added.data().path("attendanceStatus").asText());
        assertEquals(20, added.data().path("lateMinutes").asInt());
        long id = added.data().path("id").asLong();

        // Moving check-in to 08:55, before office start, turns the same row into PRESENT on the
        // PUT.
        manual.put("checkInTime", day + "T08:55:00");
        Answer edited = call("PUT", inSchool("/api/teacher-attendance/manual/" + id), admin(), manual).ok();
        assertEquals("PRESENT", edited.data().path("attendanceStatus").asText());

        // Filtering by employee id and date isolates the single row just made. The same URL is
        // used after the delete to see the list empty.
        String list = inSchool("/api/teacher-attendance/admin-list?employeeId=" + teacher.employeeId() + "&date=" + day);
        JsonNode page = call("GET", list, admin(), null).ok().data();
        assertEquals(1, page.path("content").size(), page.toString());
        assertEquals(id, page.path("content").path(0).path("id").asLong());

        call("DELETE", inSchool("/api/teacher-attendance/manual/" + id), admin(), null).ok();
        assertEquals(0, call("GET", list, admin(), null).ok().data().path("content").size());
    }

    @Test
    void workedHoursDecideStatusEarlyLeaveAndOvertime() {
        Teacher teacher = newTeacher();
        LocalDate day = pastWeekday();
        // Each case is check-in, check-out and the expected status, for a 4-hour half day and a
        // 09:00 to 17:00 day. 3 hours is ABSENT and 5 hours is HALF_DAY. 08:00 to 16:30 leaves
        // before 17:00 and is EARLY_LEAVE, and 08:00 to 18:00 is PRESENT. 09:10 falls right at the
        // end of the 10-minute grace and is still PRESENT.
        String[][] cases = {{"09:00", "12:00", "ABSENT"}, {"09:00", "14:00", "HALF_DAY"}, {"08:00", "16:30", "EARLY_LEAVE"},
                {"08:00", "18:00", "PRESENT"}, {"09:10", "17:00", "PRESENT"}};
        for (int i = 0; i < cases.length; i++) {
            // Each case goes one more week back, so no two cases share a date and all land on the
            // same weekday.
            LocalDate date = day.minusWeeks(i);
            JsonNode row = call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", teacher.employeeId(),
                    "attendanceDate", date.toString(), "checkInTime", date + "T" + cases[i][0] + ":00",
                    "checkOutTime", date + "T" + cases[i][1] + ":00")).ok().data();
            assertEquals(cases[i][2], row.path("attendanceStatus").asText(), cases[i][0] + "-" + cases[i][1]);
        }
        // The 08:00 to 18:00 case is index 3, so its row sits three weeks back. 10 hours worked
        // less 8 gives 120 overtime minutes, and leaving after 17:00 gives no early-leave minutes.
        JsonNode longDay = call("GET", inSchool("/api/teacher-attendance/admin-list?employeeId=" + teacher.employeeId() + "&date="
                + day.minusWeeks(3)), admin(), null).ok().data().path("content").path(0);
        assertEquals(120, longDay.path("overtimeMinutes").asInt());
        assertEquals(0, longDay.path("earlyLeaveMinutes").asInt());
    }

    @Test
    void overtimeIsRoundedToWholeMinutes() {
        Teacher teacher = newTeacher();
        LocalDate day = pastWeekday();
        // Overtime starts after 7.5 hours here. The other fields match the values the tests put
        // back afterwards.
        Map<String, Object> settings = new HashMap<>(Map.of("officeStartTime", "09:00:00", "officeEndTime", "17:00:00",
                "gracePeriodMinutes", 10, "minHalfDayHours", 4.0, "minWorkingHours", 8.0, "overtimeAfterHours", 7.5));
        call("PUT", inSchool("/api/teacher-attendance/settings"), admin(), settings).ok();
        try {
            // 08:40 to 17:05 is 505 minutes and 7.5 hours is 450, leaving 55 overtime minutes.
            JsonNode row = call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", teacher.employeeId(),
                    "attendanceDate", day.toString(), "checkInTime", day + "T08:40:00", "checkOutTime", day + "T17:05:00")).ok().data();
            assertEquals(55, row.path("overtimeMinutes").asInt(), "8 h 25 min past 7.5 h");
        } finally {
            settings.put("overtimeAfterHours", 8.0);
            call("PUT", inSchool("/api/teacher-attendance/settings"), admin(), settings).ok();
        }
    }

    @Test
    void checkInTakesTheDaysRowWithoutCheckIn() {
        Teacher teacher = newTeacher();
        // The ADMIN makes today's row for the teacher as ABSENT with no times, so the row has no
        // check-in.
        long id = call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", teacher.employeeId(),
                "attendanceDate", LocalDate.now().toString(), "attendanceStatus", "ABSENT")).ok().data().path("id").asLong();
        // Check-out is refused while that row has no check-in. The check-in then fills the same
        // row, as the returned id shows, instead of adding a second row or being refused as a
        // repeat.
        assertTrue(call("POST", "/api/teacher-attendance/check-out", teacher.token(), Map.of()).message().contains("check in first"));
        assertEquals(id, call("POST", "/api/teacher-attendance/check-in", teacher.token(), Map.of()).ok().data().path("id").asLong());
        call("POST", "/api/teacher-attendance/check-out", teacher.token(), Map.of()).ok();
    }

    @Test
    void settingsAreMadeOnFirstReadAndUpdatedByTheAdmin() {
        // Removing every settings row makes the next read create one. The test expects that row to
        // start at 09:00:00 and to be the only one left.
        jdbc.update("DELETE FROM " + table("attendance_setting"));
        // Reads use the school's token, while updates go through the ADMIN.
        Answer first = call("GET", "/api/teacher-attendance/settings", school().token(), null).ok();
        assertEquals("09:00:00", first.data().path("officeStartTime").asText());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("attendance_setting"), Integer.class));

        Map<String, Object> settings = new HashMap<>(Map.of("officeStartTime", "08:30:00", "officeEndTime", "16:30:00",
                "gracePeriodMinutes", 5, "minHalfDayHours", 4.0, "minWorkingHours", 8.0, "overtimeAfterHours", 8.0));
        call("PUT", inSchool("/api/teacher-attendance/settings"), admin(), settings).ok();
        Answer read = call("GET", "/api/teacher-attendance/settings", school().token(), null).ok();
        assertEquals("08:30:00", read.data().path("officeStartTime").asText());
        assertEquals(5, read.data().path("gracePeriodMinutes").asInt());
        // The update changes the existing row, so the id stays the one the first read created.
        assertEquals(first.data().path("id").asLong(), read.data().path("id").asLong());

        // This puts back the 09:00 to 17:00 day and the 10-minute grace that the late and status
        // tests expect.
        settings.putAll(Map.of("officeStartTime", "09:00:00", "officeEndTime", "17:00:00", "gracePeriodMinutes", 10));
        call("PUT", inSchool("/api/teacher-attendance/settings"), admin(), settings).ok();
    }

    @Test
    void teacherAndAdminDashboardsCountTheDay() {
        Teacher teacher = newTeacher();
        Teacher onHoliday = newTeacher();
        call("POST", "/api/teacher-attendance/check-in", teacher.token(), Map.of()).ok();
        // The holiday is set 150 days ahead and given a unique name, and its date must appear
        // among the teacher's upcoming holidays.
        LocalDate holiday = LocalDate.now().plusDays(150);
        call("POST", inSchool("/api/school-holidays"), admin(),
                Map.of("holidayName", "Harvest " + unique(), "holidayDate", holiday.toString(), "holidayType", "FESTIVAL_HOLIDAY")).ok();

        JsonNode mine = call("GET", "/api/teacher-attendance/dashboard/teacher", teacher.token(), null).ok().data();
        assertEquals(teacher.employeeId(), mine.path("employeeId").asText());
        // Whether today's check-in is PRESENT or LATE depends on the clock when the test runs, so
        // either one is accepted.
        assertTrue(mine.path("todayAttendanceStatus").asText().matches("PRESENT|LATE"), mine.toString());
        assertTrue(mine.path("upcomingHolidays").toString().contains(holiday.toString()), mine.toString());

        LocalDate day = pastWeekday();
        call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", teacher.employeeId(),
                "attendanceDate", day.toString(), "checkInTime", day + "T08:50:00", "checkOutTime", day + "T17:10:00")).ok();
        // A second teacher is marked HOLIDAY on the same past day, so it is counted with the
        // holidays and week offs.
        call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", onHoliday.employeeId(),
                "attendanceDate", day.toString(), "attendanceStatus", "HOLIDAY")).ok();
        JsonNode board = call("GET", inSchool("/api/teacher-attendance/dashboard/admin?date=" + day), admin(), null).ok().data();
        // Other tests may write rows for the same random day, so each count is checked as at least
        // one rather than an exact number.
        assertTrue(board.path("presentCount").asLong() >= 1, board.toString());
        assertTrue(board.path("holidayWeekOffCount").asLong() >= 1, board.toString());
    }
}
