/*
 * Exercises the student endpoints of a school and checks their effects directly in the school's
 * tables and in captured mail. Registering a student with a parent email makes a PARENTS account,
 * mails its password and maps it to the student. An asynchronous task then gives the student a QR
 * image, which waitForQr polls for; a later save of the same student waits for that task first.
 * The helpers png and zip build image archives for the bulk photo upload. The other tests cover
 * reports and ID-card data, and PhotoService is also called directly.
 */
package com.solledex.NambaSchool.studentRegister;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.profilePhotos.PhotoService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.crypto.password.PasswordEncoder;

/** Students: register, bulk upload, read/update/delete, parent passwords, bulk photos, reports and ID-card data. */
class StudentControllerTest extends StudentTestSupport {

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private PhotoService photoService;

    /**
     * queryForMap expects exactly one row, so this also fails when the email has no account or
     * more than one.
     */
    private Map<String, Object> parentAccount(String email) {
        return jdbc.queryForMap("SELECT a.id, a.role, a.password, a.first_login FROM " + table("user_account") + " a JOIN "
                + table("_users") + " u ON a.user_id = u.id WHERE u.email = ?", email);
    }

    /**
     * Collects the id field of each element, in the order the list gives them.
     */
    private static List<Long> ids(JsonNode list) {
        return StreamSupport.stream(list.spliterator(), false).map(n -> n.path("id").asLong()).toList();
    }

    @Test
    void registeringAStudentMakesTheParentAccountMailsItsPasswordAndMakesTheQrCode() throws Exception {
        String u = unique();
        ClassInYear c = classInYear("Reg " + u);
        String email = "parent" + u + "@home.test";
        long id = call("POST", "/api/student/save", school().token(), studentRow("Ana" + u, "ADM" + u, c.classId(), email))
                .ok().data().path("id").asLong();

        Map<String, Object> account = parentAccount(email);
        assertEquals("PARENTS", account.get("role"));
        String password = mailField(lastMailTo(email).path("htmlbody").asText(), "Password");
        // The plain password from the mail must match the stored hash, so the mail and the account
        // agree.
        assertTrue(passwordEncoder.matches(password, (String) account.get("password")), "the mailed password is the stored one");
        // Exactly one mapping must link the new student to the parent's user row.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("parent_student_mapping") + " m JOIN " + table("_users")
                + " u ON m.user_id = u.id WHERE m.student_id = ? AND u.email = ?", Integer.class, id, email));
        assertTrue(waitForQr(id).endsWith(".png"));
    }

    @Test
    void bulkUploadCreatesOrUpdatesRowsAndABadRowSavesNothing() throws Exception {
        String u = unique();
        ClassInYear c = classInYear("Bulk " + u);
        String parentEmail = "bulkparent" + u + "@home.test";
        Answer first = call("POST", "/api/student/bulk-upload", school().token(), Map.of("students", List.of(
                studentRow("Bo" + u, "BU1" + u, c.classId(), parentEmail), studentRow("Cy" + u, "BU2" + u, c.classId(), null)))).ok();
        // The answer to a bulk upload is the number of rows saved, here both rows.
        assertEquals(2, first.data().asInt());
        // the QR task saves the students it loaded, so the update waits for it
        waitForQr(jdbc.queryForObject("SELECT id FROM " + table("student") + " WHERE admission_number = ?", Long.class, "BU1" + u));
        // The admission number matches the earlier row, so this upload renames that student
        // instead of adding one.
        call("POST", "/api/student/bulk-upload", school().token(), Map.of("students", List.of(
                studentRow("Bob" + u, "BU1" + u, c.classId(), parentEmail)))).ok();
        assertEquals("Bob" + u, jdbc.queryForObject("SELECT first_name FROM " + table("student") + " WHERE admission_number = ?",
                String.class, "BU1" + u), "the second upload updated the row, not added one");
        assertEquals("PARENTS", parentAccount(parentEmail).get("role"));
        // Still one mapping after the second upload, so re-uploading with the same parent does not
        // link it twice.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("parent_student_mapping") + " m JOIN " + table("student")
                + " s ON m.student_id = s.id WHERE s.admission_number = ?", Integer.class, "BU1" + u));

        // A row without an admission number makes the whole upload fail.
        Map<String, Object> noNumber = studentRow("Dee" + u, null, c.classId(), null);
        Answer bad = call("POST", "/api/student/bulk-upload", school().token(), Map.of("students", List.of(
                studentRow("Eve" + u, "BU3" + u, c.classId(), null), noNumber)));
        assertEquals("error", bad.body().path("status").asText());
        // rowNumber counts from 1, so the second row in the list reports 2, and field names the
        // missing value.
        assertEquals(2, bad.data().path(0).path("rowNumber").asInt());
        assertEquals("admissionNumber", bad.data().path(0).path("field").asText());
        // The first row was valid but is absent too, so nothing from a failed upload is saved.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("student") + " WHERE admission_number = ?",
                Integer.class, "BU3" + u));
    }

    @Test
    void studentsAreReadUpdatedAndDeletedSoftlyOrByForceButNotWhilePlaced() {
        String u = unique();
        ClassInYear c = classInYear("Rud " + u);
        long kept = register("Kay" + u, "RK" + u, c.classId());
        long placed = register("Pia" + u, "RP" + u, c.classId());

        assertTrue(ids(call("GET", "/api/student/findall", school().token(), null).ok().data()).containsAll(List.of(kept, placed)));
        JsonNode one = call("GET", "/api/student/findbyid?id=" + kept, school().token(), null).ok().data();
        assertEquals("Kay" + u, one.path("firstName").asText());
        assertEquals(c.className(), one.path("className").asText());
        // Find by class must return both students in the order they were registered.
        assertEquals(List.of(kept, placed), ids(call("GET", "/api/student/findbyclassid?id=" + c.classId(), school().token(), null).ok().data()));

        call("POST", "/api/student/update?id=" + kept, school().token(), Map.of("bloodGroup", "B+", "lastName", "Raj")).ok();
        one = call("GET", "/api/student/findbyid?id=" + kept, school().token(), null).ok().data();
        assertEquals("B+", one.path("bloodGroup").asText());
        assertEquals("Raj", one.path("lastName").asText());
        // Only blood group and last name are sent, and the stored address must survive the update.
        assertEquals("Chennai", one.path("addresses").path(0).path("city").asText(), "a partial update keeps the addresses");

        // temp=true is a soft delete: the row stays, with is_deleted set.
        call("DELETE", "/api/student/delete?id=" + kept + "&temp=true", school().token(), null).ok();
        assertEquals(Boolean.TRUE, jdbc.queryForObject("SELECT is_deleted FROM " + table("student") + " WHERE id = ?", Boolean.class, kept));

        // The student is placed, and homework, fee and payment rows are linked to it. Each new row
        // is found through MAX(id) of the insert just made.
        place(c.acaId(), placed);
        jdbc.update("INSERT INTO " + table("homework") + " () VALUES ()");
        jdbc.update("INSERT INTO " + table("homework_student_status") + " (homework_id, student_class_assignment_id) SELECT (SELECT MAX(id) FROM "
                + table("homework") + "), id FROM " + table("student_class_assignment") + " WHERE student_id = ?", placed);
        jdbc.update("INSERT INTO " + table("fees_information") + " (academic_id) VALUES (?)", c.yearId());
        jdbc.update("INSERT INTO " + table("student_fees") + " (student_id, fees_information_id) SELECT ?, MAX(id) FROM " + table("fees_information"), placed);
        jdbc.update("INSERT INTO " + table("student_payment_history") + " (student_id, student_fees_id) SELECT ?, MAX(id) FROM " + table("student_fees"), placed);
        // A plain delete of a placed student answers 409 and leaves the row.
        Answer refused = call("DELETE", "/api/student/delete?id=" + placed, school().token(), null);
        assertEquals(409, refused.status());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("student") + " WHERE id = ?", Integer.class, placed));

        // force=true removes both the student and its placement.
        call("DELETE", "/api/student/delete?id=" + placed + "&force=true", school().token(), null).ok();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("student") + " WHERE id = ?", Integer.class, placed));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("student_class_assignment") + " WHERE student_id = ?",
                Integer.class, placed));
    }

    @Test
    void filesStoredBackToBackEachGetTheirOwnName() {
        // the QR task stores one image per student in a tight loop
        java.util.Set<String> urls = new java.util.HashSet<>();
        // Five uploads with the same file name. The set keeps only distinct URLs, so a size of 5
        // means no two files share a name.
        for (int i = 0; i < 5; i++) {
            urls.add(photoService.addProfile(new MockMultipartFile("file", "QRCode.png", "image/png", new byte[] {1})).getUploadedUrl());
        }
        assertEquals(5, urls.size(), urls.toString());
    }

    @Test
    void resendingAParentPasswordMailsANewOneAndNeedsAParent() throws Exception {
        String u = unique();
        String email = "resend" + u + "@home.test";
        // The student is saved without a class; only the parent email matters here.
        long id = call("POST", "/api/student/save", school().token(), studentRow("Ria" + u, "RS" + u, null, email)).ok().data().path("id").asLong();
        String oldHash = (String) parentAccount(email).get("password");

        // After the resend the hash must change, the mailed password must match it, and
        // first_login must be true again.
        call("POST", "/api/student/resend-password?id=" + id, school().token(), null).ok();
        Map<String, Object> account = parentAccount(email);
        assertNotEquals(oldHash, account.get("password"));
        assertTrue(passwordEncoder.matches(mailField(lastMailTo(email).path("htmlbody").asText(), "Password"), (String) account.get("password")));
        assertEquals(Boolean.TRUE, account.get("first_login"));

        // A student uploaded with class id 1 and no parent has no mapping, so the resend is
        // refused.
        call("POST", "/api/student/bulk-upload", school().token(), Map.of("students", List.of(studentRow("Orphan" + u, "RO" + u, 1L, null)))).ok();
        long orphan = jdbc.queryForObject("SELECT id FROM " + table("student") + " WHERE admission_number = ?", Long.class, "RO" + u);
        Answer refused = call("POST", "/api/student/resend-password?id=" + orphan, school().token(), null);
        assertEquals("error", refused.body().path("status").asText());
        assertTrue(refused.message().contains("Parent mapping not found"), refused.message());

        String newParent = "newparent" + u + "@home.test";
        call("POST", "/api/student/bulk-upload", school().token(), Map.of("students", List.of(studentRow("Sam" + u, "RT" + u, 1L, email)))).ok();
        long twoParents = jdbc.queryForObject("SELECT id FROM " + table("student") + " WHERE admission_number = ?", Long.class, "RT" + u);
        // Waits for the QR task before uploading the same student again, as in the bulk-upload
        // test.
        waitForQr(twoParents);
        // The same admission number with a new parent email adds a second parent, and the resend
        // must go to this parent.
        call("POST", "/api/student/bulk-upload", school().token(), Map.of("students", List.of(studentRow("Sam" + u, "RT" + u, 1L, newParent)))).ok();
        call("POST", "/api/student/resend-password?id=" + twoParents, school().token(), null).ok();
        assertTrue(passwordEncoder.matches(mailField(lastMailTo(newParent).path("htmlbody").asText(), "Password"),
                (String) parentAccount(newParent).get("password")), "the parent linked last got the new password");
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 by 4 RGB image, encoded as PNG by ImageIO.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] zip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bytes are read only after try-with-resources closes the stream, because closing
        // writes the end of the archive.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    @Test
    void bulkPhotosFromAZipAreMatchedByAdmissionOrRollNumberAndStored() throws Exception {
        String u = unique();
        ClassInYear c = classInYear("Photo " + u);
        long byAdmission = register("Pho" + u, "PA" + u, c.classId());
        long byRoll = register("Rol" + u, "PR" + u, c.classId());
        place(c.acaId(), byRoll);
        jdbc.update("UPDATE " + table("student_class_assignment") + " SET roll_number = ? WHERE student_id = ?", "R" + u, byRoll);

        // Three entries: one named by admission number, one matching no student and one text file.
        // Together they give 3 processed, 1 updated and 1 not found.
        JsonNode result = multipart("POST", "/api/student/bulk-photos", school().token(), Map.of("file", new FilePart("photos.zip",
                "application/zip", zip(Map.of("PA" + u + ".jpg", png(), "nobody" + u + ".png", png(), "notes.txt", new byte[] {1}))))).ok().data();
        assertEquals(3, result.path("totalProcessed").asInt());
        assertEquals(1, result.path("totalUpdated").asInt());
        assertEquals(1, result.path("notFoundCount").asInt());
        String photo = jdbc.queryForObject("SELECT profilephoto FROM " + table("student") + " WHERE id = ?", String.class, byAdmission);
        // The stored name ends with an underscore and the entry's own name, and the file must
        // exist under target/test-uploads/portal.
        assertTrue(photo.endsWith("_PA" + u + ".jpg"), photo);
        assertTrue(Files.exists(Path.of("target/test-uploads/portal", photo.substring(photo.lastIndexOf('/') + 1))));

        // With a class and a year given, the entry name is matched against roll numbers of that
        // placement.
        result = multipart("POST", "/api/student/bulk-photos", school().token(), Map.of("file", new FilePart("rolls.zip", "application/zip",
                zip(Map.of("R" + u + ".png", png()))), "classId", String.valueOf(c.classId()), "academicYearId", String.valueOf(c.yearId())))
                .ok().data();
        assertEquals(1, result.path("totalUpdated").asInt(), result.toString());
        assertTrue(jdbc.queryForObject("SELECT profilephoto FROM " + table("student") + " WHERE id = ?", String.class, byRoll)
                .endsWith("_R" + u + ".png"));

        // 11 * 1024 * 1024 = 11534336 bytes is refused as "File is too large", and nothing is
        // updated.
        result = multipart("POST", "/api/student/bulk-photos", school().token(), Map.of("file", new FilePart("large.zip",
                "application/zip", zip(Map.of("PA" + u + ".jpg", new byte[11 * 1024 * 1024]))))).ok().data();
        assertEquals(0, result.path("totalUpdated").asInt());
        assertEquals("File is too large", result.path("details").path(0).path("message").asText());
    }

    @Test
    void performanceReportsCountAttendanceMarksRankAndHomework() {
        String u = unique();
        ClassInYear c = classInYear("Perf " + u);
        long ana = register("Ana" + u, "PF1" + u, c.classId());
        long ben = register("Ben" + u, "PF2" + u, c.classId());
        place(c.acaId(), ana, ben);
        // One PRESENT and one HALF_DAY_PRESENT give (1 + 0.5) / 2 = 75 percent.
        jdbc.update("INSERT INTO " + table("student_attendance") + " (student_id, academic_class_assignment_id, status, date) VALUES "
                + "(?, ?, 'PRESENT', '2026-06-01'), (?, ?, 'HALF_DAY_PRESENT', '2026-06-02')", ana, c.acaId(), ana, c.acaId());
        jdbc.update("INSERT INTO " + table("exam_setup") + " () VALUES ()");
        long exam = jdbc.queryForObject("SELECT MAX(id) FROM " + table("exam_setup"), Long.class);
        // With marks of 70 and 90 in one exam, Ana is ranked 2 with total 70, which is reported as
        // grade B.
        jdbc.update("INSERT INTO " + table("student_exam_mark") + " (student_id, academic_class_assignment_id, exam_setup_id, grand_total) VALUES "
                + "(?, ?, ?, 70), (?, ?, ?, 90)", ana, c.acaId(), exam, ben, c.acaId(), exam);
        jdbc.update("INSERT INTO " + table("homework") + " () VALUES ()");
        long homework = jdbc.queryForObject("SELECT MAX(id) FROM " + table("homework"), Long.class);
        long anaPlace = jdbc.queryForObject("SELECT id FROM " + table("student_class_assignment") + " WHERE student_id = ?", Long.class, ana);
        // Two statuses for the same placement: assigned 2, completed 1, so 50 percent.
        jdbc.update("INSERT INTO " + table("homework_student_status") + " (homework_id, student_class_assignment_id, status) VALUES "
                + "(?, ?, 'COMPLETED'), (?, ?, 'PENDING')", homework, anaPlace, homework, anaPlace);
        String token = school().token();

        JsonNode classReport = call("GET", "/api/student/class-performance?classId=" + c.classId() + "&academicYearId=" + c.yearId(), token, null).ok().data();
        JsonNode anaRow = StreamSupport.stream(classReport.spliterator(), false).filter(n -> n.path("studentId").asLong() == ana).findFirst().orElseThrow();
        assertEquals(2, classReport.size());
        assertEquals(75.0, anaRow.path("attendancePercentage").asDouble());
        assertEquals(70, anaRow.path("totalMarks").asInt());
        assertEquals("B", anaRow.path("grade").asText());

        JsonNode mine = call("GET", "/api/student/performance?studentId=" + ana, token, null).ok().data();
        assertEquals(2, mine.path("rank").asInt());
        assertEquals(c.yearId(), mine.path("academicYearId").asLong());

        assertTrue(call("GET", "/api/student/performance/trajectory?studentId=" + ana + "&academicYearId=" + c.yearId(), token, null)
                .ok().data().isArray());
        JsonNode homeworkStats = call("GET", "/api/student/performance/homework-stats?studentId=" + ana, token, null).ok().data();
        assertEquals(2, homeworkStats.path("assigned").asInt());
        assertEquals(1, homeworkStats.path("completed").asInt());
        assertEquals(50, homeworkStats.path("percentage").asInt());

        // Ana is placed in another class. The earlier year, asked for by its id, must still report
        // the same marks, rank and homework.
        place(classInYear("Next " + u).acaId(), ana);
        JsonNode lastYear = call("GET", "/api/student/performance?studentId=" + ana + "&academicYearId=" + c.yearId(), token, null).ok().data();
        assertEquals(70, lastYear.path("totalMarks").asInt(), "a past year is read from that year's placement");
        assertEquals(2, lastYear.path("rank").asInt());
        assertEquals(2, call("GET", "/api/student/performance/homework-stats?studentId=" + ana + "&academicYearId=" + c.yearId(), token, null)
                .ok().data().path("assigned").asInt());
    }

    @Test
    void idCardDataCarriesClassYearSchoolProfileAndQrCode() throws Exception {
        String u = unique();
        // schoolProfile returns the school's name at index 0 and its address at index 1.
        String[] profile = schoolProfile();
        ClassInYear c = classInYear("Card " + u);
        long id = register("Ida" + u, "ID" + u, c.classId());
        place(c.acaId(), id);
        // The card's QR code must be the path that waitForQr got for this student.
        String qr = waitForQr(id);

        JsonNode card = call("GET", "/api/student/get-idcard?id=" + id + "&schoolId=1", school().token(), null).ok().data();
        assertEquals("Ida" + u, card.path("firstName").asText());
        assertEquals(c.className(), card.path("className").asText());
        assertEquals(c.yearName(), card.path("academicYear").asText());
        assertEquals(profile[0], card.path("schoolProfileDtos").path("schoolName").asText());
        assertEquals(profile[1], card.path("schoolProfileDtos").path("schoolAddress").asText());
        assertEquals(qr, card.path("qrCode").asText());
        assertNotNull(card.path("addresses").path(0).path("city").asText(null));
    }
}
