package com.solledex.NambaSchool.studentRegister;

import static org.junit.jupiter.api.Assertions.fail;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Set-up shared by the student and ID-card tests: a class in a year (by SQL), registering and placing students. */
public abstract class StudentTestSupport extends SchoolTestBase {

    /** A table of the school's database. */
    protected String table(String name) {
        return "`" + school().dbName() + "`." + name;
    }

    /** A class, a section, an academic year and their academic class assignment. */
    protected record ClassInYear(long classId, String className, long yearId, String yearName, long acaId) {
    }

    protected ClassInYear classInYear(String className) {
        jdbc.update("INSERT INTO " + table("class_entity") + " (class_name, is_active) VALUES (?, 1)", className);
        long classId = jdbc.queryForObject("SELECT MAX(id) FROM " + table("class_entity") + " WHERE class_name = ?", Long.class, className);
        jdbc.update("INSERT INTO " + table("sections") + " (section_name) VALUES ('A')");
        long sectionId = jdbc.queryForObject("SELECT MAX(id) FROM " + table("sections"), Long.class);
        String yearName = "Year " + className;
        jdbc.update("INSERT INTO " + table("academic_year") + " (name, status, deleted) VALUES (?, 0, 0)", yearName);
        long yearId = jdbc.queryForObject("SELECT MAX(id) FROM " + table("academic_year") + " WHERE name = ?", Long.class, yearName);
        jdbc.update("INSERT INTO " + table("academic_class_assignment") + " (academic_year_id, class_id, section_id, is_freezed) VALUES (?, ?, ?, 0)",
                yearId, classId, sectionId);
        long acaId = jdbc.queryForObject("SELECT MAX(id) FROM " + table("academic_class_assignment") + " WHERE class_id = ?", Long.class, classId);
        return new ClassInYear(classId, className, yearId, yearName, acaId);
    }

    protected Map<String, Object> studentRow(String firstName, String admissionNumber, Long classId, String parentEmail) {
        Map<String, Object> row = new HashMap<>();
        row.put("firstName", firstName);
        row.put("lastName", "Kumar");
        row.put("dateOfBirth", "2015-04-02");
        row.put("gender", "F");
        row.put("mobile", Long.parseLong(mobile()));
        row.put("email", parentEmail);
        row.put("parentEmail", parentEmail);
        row.put("admissionNumber", admissionNumber);
        row.put("standard", classId);
        row.put("fatherName", "Father of " + firstName);
        row.put("bloodGroup", "O+");
        row.put("addresses", List.of(Map.of("title", "Home", "address", "1 Main St", "city", "Chennai", "state", "TN",
                "postalcode", "600001", "country", "India")));
        return row;
    }

    /** Registers a student through POST /api/student/save and returns its id. */
    protected long register(String firstName, String admissionNumber, Long classId) {
        return call("POST", "/api/student/save", school().token(),
                studentRow(firstName, admissionNumber, classId, "parent" + unique() + "@home.test")).ok().data().path("id").asLong();
    }

    /** Places students in a class of a year through the student-class-assignment endpoint. */
    protected void place(long acaId, Long... studentIds) {
        call("POST", "/api/student-class-assignment/class-assign", school().token(),
                Map.of("academicClassAssignmentId", acaId, "studentIds", List.of(studentIds))).ok();
    }

    /** Waits for the QR task that starts after the student's commit and returns the stored QR URL. */
    protected String waitForQr(long studentId) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            String url = jdbc.queryForObject("SELECT qr_code_url FROM " + table("student") + " WHERE id = ?", String.class, studentId);
            if (url != null) {
                return url;
            }
            Thread.sleep(500);
        }
        return fail("no QR code for student " + studentId);
    }

    /** The school profile the ID cards print (made once through /api/school-profile/save): {name, address}. */
    protected String[] schoolProfile() {
        synchronized (StudentTestSupport.class) {
            if (jdbc.queryForObject("SELECT COUNT(*) FROM " + table("school_profile"), Integer.class) == 0) {
                call("POST", "/api/school-profile/save", school().token(),
                        Map.of("schoolId", 1, "schoolName", "Card School " + unique(), "schoolAddress", "1 School Road")).ok();
            }
            // a profile saved by another part's test may have no address: the card must show one
            jdbc.update("UPDATE " + table("school_profile") + " SET school_address = '1 School Road' WHERE school_address IS NULL");
        }
        Map<String, Object> row = jdbc.queryForMap("SELECT school_name, school_address FROM " + table("school_profile") + " ORDER BY id LIMIT 1");
        return new String[] {(String) row.get("school_name"), (String) row.get("school_address")};
    }
}
