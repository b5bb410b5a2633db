/*
 * Builds test fixtures through the school's own HTTP endpoints, and uses SQL where an endpoint
 * returns no id or none exists. schoolClass chains the steps in a fixed order: academic year,
 * class, section, the assignment joining them, a teacher made class teacher and logged in with the
 * mailed password, then students placed in one call. Ids the endpoints do not return are read back
 * from the school's database through table(). The admin token is made on first use and then
 * shared.
 */
package com.solledex.NambaSchool.chat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * A class of the shared school made through the other parts' endpoints: the active academic year, a class with one
 * section, a teacher (logged in with the employee id and the mailed password) as its class teacher, and placed students;
 * and a platform ADMIN, whose requests go to the main database (no endpoint makes one: it is inserted by SQL).
 */
public abstract class ClassSetUp extends SchoolTestBase {

    /**
     * Static, so one ADMIN account and its token serve every test of every subclass in the JVM; it
     * is guarded by the lock in adminToken().
     */
    private static String adminToken;

    public record SchoolClass(long yearId, long classId, long sectionId, long acaId, long teacherId, String teacherToken,
                              List<Long> studentIds, List<Long> placementIds) {
    }

    protected String adminToken() {
        // Locking on the class stops tests running in parallel from each inserting an admin; a
        // later caller finds the token already set.
        synchronized (ClassSetUp.class) {
            if (adminToken == null) {
                String loginId = "admin" + unique();
                // The user row goes in first and its id is read back by the unique email, because
                // user_account needs it as user_id.
                jdbc.update("INSERT INTO yaarky_super_admin._users (firstname, email, status, approved) VALUES (?, ?, 1, 1)",
                        "Admin", loginId + "@admin.test");
                Long userId = jdbc.queryForObject("SELECT id FROM yaarky_super_admin._users WHERE email = ?", Long.class,
                        loginId + "@admin.test");
                // The password is stored as a BCrypt hash of Admin plus the login id, the same
                // plain string passed to login below.
                jdbc.update("INSERT INTO yaarky_super_admin.user_account (user_id, login_id, password, role, active, first_login,"
                        + " failed_login_attempts) VALUES (?, ?, ?, 'ADMIN', 1, 0, 0)", userId, loginId,
                        new BCryptPasswordEncoder().encode("Admin" + loginId));
                adminToken = login(loginId, "Admin" + loginId, null);
            }
            return adminToken;
        }
    }

    protected String table(String name) {
        // Backticks quote the school's database name, which is then joined to the table name.
        return "`" + school().dbName() + "`." + name;
    }

    /**
     * Reuses the first year whose status is true; otherwise it creates an active year from June 1
     * of last calendar year to May 31 of the next, so today falls inside it.
     */
    protected long academicYear() {
        for (JsonNode year : array(call("GET", "/api/academicyear/findall", school().token(), null).data())) {
            if (year.path("status").asBoolean()) {
                return year.path("id").asLong();
            }
        }
        int y = LocalDate.now().getYear();
        return call("POST", "/api/academicyear/save", school().token(), Map.of(
                "startDate", (y - 1) + "-06-01", "endDate", (y + 1) + "-05-31", "status", true)).ok().data().path("id").asLong();
    }

    protected SchoolClass schoolClass(int students) {
        String token = school().token();
        String id = unique();
        long yearId = academicYear();
        // Class and section names go as one-element lists, and the new id is taken from the first
        // element of the returned array.
        long classId = call("POST", "/api/class/save", token, Map.of("className", List.of("C" + id), "isActive", true))
                .ok().data().path(0).path("id").asLong();
        long sectionId = call("POST", "/api/Sections/save", token, Map.of("sectionName", List.of("S" + id)))
                .ok().data().path(0).path("id").asLong();
        call("POST", "/api/academic-classes/save", token, Map.of("academicYearId", yearId, "classEntityId", classId,
                "sectionIds", List.of(sectionId), "isFreezed", false)).ok();
        // The assignment call gives back no id, so the id is read by the just-created class and
        // section pair.
        long acaId = jdbc.queryForObject("SELECT id FROM " + table("academic_class_assignment")
                + " WHERE class_id = ? AND section_id = ?", Long.class, classId, sectionId);

        String email = "teacher" + id + "@school.test";
        // Map.of takes at most ten pairs, so the eleventh, isDeleted, is added with put.
        Map<String, Object> teacher = new HashMap<>(Map.of("firstName", "Asha" + id, "lastName", "K", "dateOfBirth", "1990-05-01",
                "gender", "Female", "mobile", Long.parseLong(mobile()), "email", email, "employeeId", "EMP" + id,
                "joiningDate", "2024-06-01", "designation", "Teacher", "status", true));
        teacher.put("isDeleted", false);
        long teacherId = call("POST", "/api/teacher/save", token, teacher).ok().data().path("id").asLong();
        call("POST", "/api/academic-classes/add-teacher", token, Map.of("id", acaId, "classTeacherId", teacherId)).ok();
        // The teacher's password is read from the mail's Password field, then used with the
        // employee id and the school's user id to log in.
        String password = mailField(lastMailTo(email).path("htmlbody").asText(), "Password");
        String teacherToken = login("EMP" + id, password, school().userId());

        List<Long> studentIds = new ArrayList<>();
        for (int i = 0; i < students; i++) {
            String s = unique();
            Map<String, Object> student = new HashMap<>(Map.of("firstName", "Stu" + s, "lastName", "Dent", "dateOfBirth", "2015-01-01",
                    "gender", "Male", "mobile", Long.parseLong(mobile()), "email", "parent" + s + "@school.test",
                    "fatherName", "Father" + s, "admissionNumber", "ADM" + s, "standard", classId));
            studentIds.add(call("POST", "/api/student/save", token, student).ok().data().path("id").asLong());
        }
        List<Long> placementIds = new ArrayList<>();
        // With no students the placement call is skipped and both id lists stay empty.
        if (!studentIds.isEmpty()) {
            call("POST", "/api/student-class-assignment/class-assign", token,
                    Map.of("academicClassAssignmentId", acaId, "studentIds", studentIds)).ok();
            for (Long studentId : studentIds) {
                // Placement ids come back from the database, one query per student.
                placementIds.add(jdbc.queryForObject("SELECT id FROM " + table("student_class_assignment")
                        + " WHERE student_id = ? AND academic_class_assignment_id = ?", Long.class, studentId, acaId));
            }
        }
        return new SchoolClass(yearId, classId, sectionId, acaId, teacherId, teacherToken, studentIds, placementIds);
    }
}
