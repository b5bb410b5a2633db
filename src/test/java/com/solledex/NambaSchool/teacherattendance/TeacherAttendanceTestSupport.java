package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * What the teacher attendance tests share: an ADMIN account (made through PUT /api/school/sign/register with the school's
 * token, so in the school's database, and logged into there) that acts on the school's database with ?schoolId=, and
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
                adminToken = schoolAccount("ADMIN");
            }
            return adminToken;
        }
    }

    /** An account of the given role (ADMIN, HR, PRINCIPAL...) registered with the school's token into its database, logged into. */
    protected String schoolAccount(String role) {
        String id = unique();
        String loginId = role.toLowerCase() + id;
        String password = "Staff" + id;
        call("PUT", "/api/school/sign/register", school().token(), Map.of("firstname", role + " " + id, "loginid", loginId,
                "userName", loginId + "@school.test", "password", password, "role", role)).ok();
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
