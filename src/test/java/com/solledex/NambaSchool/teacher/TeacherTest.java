/*
 * Covers teachers together with their login accounts. Saving a teacher makes a TEACHER user
 * account whose login id is the employee id and mails a password; mailedPassword reads that
 * password and the tests log in with it. Other tests check that a failed account or a taken e-mail
 * leaves no teacher row, and that bulk upload saves all rows or none. They also check look-ups,
 * edit and delete (which must remove the accounts too), the dashboard's period times, a password
 * resend, and that a teacher still referenced keeps its row and account.
 */
package com.solledex.NambaSchool.teacher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Teacher register, bulk register, look-ups, edit, delete, dashboard and password resend in the school's database. */
class TeacherTest extends SchoolSetup {

    /**
     * Takes the last mail sent to the address, asserts that one exists, and reads the Password
     * field from its HTML body.
     */
    private String mailedPassword(Object email) {
        JsonNode mail = lastMailTo((String) email);
        assertNotNull(mail, "a password mail went to " + email);
        return mailField(mail.path("htmlbody").asText(), "Password");
    }

    @Test
    void registeredTeacherGetsATeacherAccountAndLogsInWithTheMailedPassword() {
        Map<String, Object> form = teacherForm();
        form.put("qualifications", List.of(Map.of("title", "UG", "degree", "BSc", "institution", "X College", "yearOfCompletion", "2011")));
        form.put("addresses", List.of(Map.of("title", "Home", "address", "1 Main St", "city", "Chennai", "postalcode", "600001")));
        long id = call("POST", "/api/teacher/save", school().token(), form).ok().data().path("id").asLong();

        // The account is found by teacher id and role TEACHER, and its login id must equal the
        // employee id from the form.
        assertEquals(form.get("employeeId"), jdbc.queryForObject("SELECT login_id FROM " + table("user_account")
                + " WHERE teacher_id = ? AND role = 'TEACHER'", String.class, id));
        assertNotNull(login((String) form.get("employeeId"), mailedPassword(form.get("email")), school().userId()));
    }

    @Test
    void teacherIsNotKeptWhenItsAccountCannotBeMade() {
        Map<String, Object> form = teacherForm();
        // Registers a staff user whose login id is the teacher's employee id beforehand, so the
        // teacher's own account cannot be made with that login.
        call("PUT", "/api/school/sign/register", school().token(), Map.of("firstname", "Staff", "loginid", form.get("employeeId"),
                "userName", "staff" + unique() + "@school.test", "password", "Staff" + unique(), "role", "HR")).ok();
        assertEquals("error", call("POST", "/api/teacher/save", school().token(), form).body().path("status").asText());
        // No teacher row with that employee id may remain, so the failed account must also undo
        // the teacher save.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("teacher_model") + " WHERE employee_id = ?",
                Integer.class, form.get("employeeId")));
    }

    @Test
    void secondTeacherWithTheSameEmailIsRefused() {
        Map<String, Object> form = teacherForm();
        call("POST", "/api/teacher/save", school().token(), form).ok();
        Map<String, Object> again = teacherForm();
        again.put("email", form.get("email"));
        // The second form differs from the first in everything except the e-mail.
        Answer refused = call("POST", "/api/teacher/save", school().token(), again);
        assertEquals("error", refused.body().path("status").asText());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("teacher_model") + " WHERE employee_id = ?",
                Integer.class, again.get("employeeId")));
    }

    @Test
    void bulkUploadSavesAllRowsOrNoneAndNamesTheBadRow() {
        Map<String, Object> first = teacherForm();
        Map<String, Object> second = teacherForm();
        // Both rows are valid. Logging in as the second row's teacher shows that a row past the
        // first also got an account and a mailed password.
        call("POST", "/api/teacher/bulk-upload", school().token(), Map.of("teachers", List.of(first, second))).ok();
        assertNotNull(login((String) second.get("employeeId"), mailedPassword(second.get("email")), school().userId()));

        Map<String, Object> fresh = teacherForm();
        Map<String, Object> taken = teacherForm();
        taken.put("email", first.get("email"));
        // The second row reuses an e-mail saved above. The first data item must name the field
        // email, and the valid first row must not be saved either.
        Answer refused = call("POST", "/api/teacher/bulk-upload", school().token(), Map.of("teachers", List.of(fresh, taken)));
        assertEquals("error", refused.body().path("status").asText(), refused.body().toString());
        assertEquals("email", refused.data().path(0).path("field").asText(), refused.body().toString());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("teacher_model") + " WHERE employee_id = ?",
                Integer.class, fresh.get("employeeId")));
    }

    @Test
    void bulkUploadRefusesAnEmailRepeatedInTheUpload() {
        Map<String, Object> first = teacherForm();
        Map<String, Object> again = teacherForm();
        again.put("email", first.get("email"));
        // Here the e-mail repeats inside one upload and is not yet in the database, and neither
        // row may be saved.
        Answer refused = call("POST", "/api/teacher/bulk-upload", school().token(), Map.of("teachers", List.of(first, again)));
        assertEquals("error", refused.body().path("status").asText(), refused.body().toString());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("teacher_model") + " WHERE employee_id IN (?, ?)",
                Integer.class, first.get("employeeId"), again.get("employeeId")));
    }

    @Test
    void teacherIsFoundEditedAndDeletedWithItsAccount() {
        // A class section with no students, whose class and subject the teacher is assigned to so
        // that the class and subject look-ups can find the teacher.
        ClassSection cs = classSection(0);
        Map<String, Object> form = teacherForm();
        form.put("assignedClassIds", List.of(cs.classId()));
        form.put("subjectsTaken", List.of(cs.subjectId()));
        long id = call("POST", "/api/teacher/save", school().token(), form).ok().data().path("id").asLong();

        assertEquals(form.get("email"), call("GET", "/api/teacher/findbyid?id=" + id, school().token(), null).ok().data().path("email").asText());
        // Both look-ups must return this teacher as their first element.
        assertEquals(id, call("GET", "/api/teacher/findbyclassid?id=" + cs.classId(), school().token(), null).ok().data().path(0).path("id").asLong());
        assertEquals(id, call("GET", "/api/teacher/findbysubjectidandclassid?subjectId=" + cs.subjectId() + "&classId=" + cs.classId(),
                school().token(), null).ok().data().path(0).path("id").asLong());
        assertTrue(array(call("GET", "/api/teacher/findall", school().token(), null).ok().data()).size() > 0);

        call("POST", "/api/teacher/update?id=" + id, school().token(), Map.of("designation", "HOD")).ok();
        assertEquals("HOD", call("GET", "/api/teacher/findbyid?id=" + id, school().token(), null).ok().data().path("designation").asText());

        // Deleting must remove the teacher row, the user_account row found by employee id and the
        // _users row found by e-mail.
        call("DELETE", "/api/teacher/delete?id=" + id, school().token(), null).ok();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("teacher_model") + " WHERE id = ?", Integer.class, id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("user_account") + " WHERE login_id = ?",
                Integer.class, form.get("employeeId")));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("_users") + " WHERE email = ?",
                Integer.class, form.get("email")));
    }

    @Test
    void dashboardShowsTodaysPeriodWithTemplateTimesAttendanceAndHomework() {
        ClassSection cs = classSection(1);
        long teacherId = teacher();
        long templateId = template(cs.classId());
        // Worked times: from 08:00 with 40-minute periods, period 1 runs 08:00 to 08:40 and period
        // 2 runs 08:40 to 09:20. The 15-minute break runs to 09:35, so period 3 is 09:35 to 10:15,
        // the times the dashboard must show.
        call("POST", "/api/timetable-assignments/save", school().token(), slot(cs, templateId, today(), 3, teacherId)).ok();
        // Marks the single student present today in the morning session, with this teacher as
        // marker, so attendanceMarked is expected to be true.
        call("POST", "/api/attendance/save", school().token(), Map.of("academicClassAssignmentId", cs.acaId(),
                "date", LocalDate.now().toString(), "markedBy", teacherId, "session", "morning",
                "attendances", List.of(Map.of("studentId", cs.studentIds().get(0), "status", "PRESENT")))).ok();
        // Homework due in two days is expected to count as one assigned.
        homework(cs, LocalDate.now().plusDays(2).toString());

        JsonNode dashboard = call("GET", "/api/teacher/dashboard?teacherId=" + teacherId, school().token(), null).ok().data();
        // The single slot saved for today gives one class, and the one student in the class gives
        // totalStudents 1.
        assertEquals(1, dashboard.path("todayClasses").asInt());
        assertEquals("09:35 AM", dashboard.path("todaySchedule").path(0).path("startTime").asText());
        assertEquals("10:15 AM", dashboard.path("todaySchedule").path(0).path("endTime").asText());
        assertEquals(cs.className(), dashboard.path("todaySchedule").path(0).path("className").asText());
        assertTrue(dashboard.path("attendanceMarked").asBoolean());
        assertEquals(1, dashboard.path("homeworkAssigned").asInt());
        assertEquals(1, dashboard.path("totalStudents").asInt());
    }

    @Test
    void resentPasswordReplacesTheOldOne() {
        Map<String, Object> form = teacherForm();
        long id = call("POST", "/api/teacher/save", school().token(), form).ok().data().path("id").asLong();
        // The first mailed password is read before the resend so that the two can be compared.
        String first = mailedPassword(form.get("email"));
        call("POST", "/api/teacher/resend-password?id=" + id, school().token(), null).ok();
        String second = mailedPassword(form.get("email"));
        assertNotEquals(first, second);
        assertNotNull(login((String) form.get("employeeId"), second, school().userId()));
        // Logging in with the old password and forceLogin must return no token, so the resend
        // replaces the password instead of adding one.
        assertFalse(call("PUT", "/api/school/sign/authenticate", null, Map.of("userName", form.get("employeeId"),
                "password", first, "schoolId", school().userId(), "forceLogin", true)).body().path("data").has("token"));
    }

    @Test
    void teacherStillInUseIsNotDeletedAndKeepsItsAccount() {
        ClassSection cs = classSection(1);
        Map<String, Object> form = teacherForm();
        long classTeacher = call("POST", "/api/teacher/save", school().token(), form).ok().data().path("id").asLong();
        // Setting the teacher as class teacher of the assignment ties it to the class, so its
        // delete must answer with status error.
        call("POST", "/api/academic-classes/add-teacher", school().token(), Map.of("id", cs.acaId(), "classTeacherId", classTeacher)).ok();
        assertEquals("error", call("DELETE", "/api/teacher/delete?id=" + classTeacher, school().token(), null).body().path("status").asText());

        Map<String, Object> markerForm = teacherForm();
        long marker = call("POST", "/api/teacher/save", school().token(), markerForm).ok().data().path("id").asLong();
        call("POST", "/api/attendance/save", school().token(), Map.of("academicClassAssignmentId", cs.acaId(),
                "date", LocalDate.now().toString(), "markedBy", marker, "session", "morning",
                "attendances", List.of(Map.of("studentId", cs.studentIds().get(0), "status", "PRESENT")))).ok();
        Answer refused = call("DELETE", "/api/teacher/delete?id=" + marker, school().token(), null);
        // Either a status other than 200 or an error status in the body counts as a refusal here.
        assertTrue(refused.status() != 200 || "error".equals(refused.body().path("status").asText()), refused.body().toString());
        // Each of the two teachers must still have exactly one account joined to its teacher row.
        for (Object employeeId : List.of(form.get("employeeId"), markerForm.get("employeeId"))) {
            assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("user_account") + " a JOIN " + table("teacher_model")
                    + " t ON t.id = a.teacher_id WHERE a.login_id = ?", Integer.class, employeeId));
        }
    }
}
