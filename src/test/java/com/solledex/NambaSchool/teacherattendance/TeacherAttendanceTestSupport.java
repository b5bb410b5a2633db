package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * What the teacher attendance tests share: an ADMIN account (no code path makes one, so it is inserted by SQL into the
 * main database and logged into through the login endpoint) that acts on the school's database with ?schoolId=, and
 * teachers made through POST /api/teacher/save, each logged into with the password the mail carried.
 */
abstract class TeacherAttendanceTestSupport extends SchoolTestBase {

    private static String adminToken;

    /** A teacher: its employee id (also its login id), its id in the school's database and its token. */
    record Teacher(String employeeId, long id, String email, String token) {
    }

    /** "?schoolId=<db>" (or "&schoolId=<db>" when the path already has a query) for the ADMIN's requests. */
    protected String inSchool(String path) {
        return path + (path.contains("?") ? "&" : "?") + "schoolId=" + school().dbName();
    }

    protected String admin() {
        synchronized (TeacherAttendanceTestSupport.class) {
            if (adminToken == null) {
                String id = unique();
                String loginId = "taadmin" + id;
                String password = "Admin" + id;
                jdbc.update("INSERT INTO yaarky_super_admin._users (firstname, email, status, approved) VALUES (?, ?, 1, 1)",
                        "TA Admin " + id, loginId + "@admin.test");
                Long userId = jdbc.queryForObject("SELECT id FROM yaarky_super_admin._users WHERE email = ?", Long.class,
                        loginId + "@admin.test");
                jdbc.update("INSERT INTO yaarky_super_admin.user_account (user_id, login_id, password, role, active, first_login,"
                                + " failed_login_attempts) VALUES (?, ?, ?, 'ADMIN', 1, 0, 0)",
                        userId, loginId, new BCryptPasswordEncoder().encode(password));
                adminToken = login(loginId, password, null);
            }
            return adminToken;
        }
    }

    /** An account of the given role in the school's own database (HR, PRINCIPAL...), inserted by SQL, logged into. */
    protected String schoolAccount(String role) {
        String db = "`" + school().dbName() + "`";
        String id = unique();
        String loginId = role.toLowerCase() + id;
        String password = "Staff" + id;
        jdbc.update("INSERT INTO " + db + "._users (firstname, email, status, approved, db_name) VALUES (?, ?, 1, 1, ?)",
                role + " " + id, loginId + "@school.test", school().dbName());
        Long userId = jdbc.queryForObject("SELECT id FROM " + db + "._users WHERE email = ?", Long.class, loginId + "@school.test");
        jdbc.update("INSERT INTO " + db + ".user_account (user_id, login_id, password, role, active, first_login,"
                + " failed_login_attempts) VALUES (?, ?, ?, ?, 1, 0, 0)", userId, loginId, new BCryptPasswordEncoder().encode(password), role);
        return login(loginId, password, school().userId());
    }

    /** A random weekday (Monday to Friday) between 1995 and 2024, so tests of a run do not share dates. */
    protected static LocalDate pastWeekday() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return LocalDate.of(1995, 1, 2).with(DayOfWeek.MONDAY).plusWeeks(random.nextInt(1500)).plusDays(random.nextInt(5));
    }

    /** The table of the school's database, quoted for SQL. */
    protected String table(String name) {
        return "`" + school().dbName() + "`." + name;
    }

    /** A new teacher made by the school's owner through POST /api/teacher/save, logged in with the mailed password. */
    protected Teacher newTeacher() {
        String id = unique();
        String employeeId = "TA" + id;
        String email = "teacher" + id + "@school.test";
        Map<String, Object> teacher = new HashMap<>();
        teacher.put("firstName", "Tara" + id);
        teacher.put("lastName", "Iyer");
        teacher.put("gender", "FEMALE");
        teacher.put("mobile", Long.parseLong(mobile()));
        teacher.put("email", email);
        teacher.put("employeeId", employeeId);
        teacher.put("joiningDate", "2015-06-01");
        teacher.put("designation", "Maths Teacher");
        teacher.put("status", true);
        long teacherId = call("POST", "/api/teacher/save", school().token(), teacher).ok().data().path("id").asLong();
        JsonNode mail = lastMailTo(email);
        assertNotNull(mail, "the teacher's password was mailed");
        String password = mailField(mail.path("htmlbody").asText(), "Password");
        return new Teacher(employeeId, teacherId, email, login(employeeId, password, school().userId()));
    }
}
