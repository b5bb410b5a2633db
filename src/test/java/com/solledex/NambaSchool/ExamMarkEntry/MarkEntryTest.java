/*
 * Exercises the mark-entry endpoints end to end on a fresh class and exam from ClassSetUpTestBase
 * in every test. Marks go in through the single save, the bulk save or a CSV upload. They are then
 * read back through class lists, rankings, the result card and the parent's view to check totals,
 * grades, pass flags, ranks, timetable separation and the lock-then-publish order. Every request
 * is built by marks, so Maths is always entered as Theory + Practical and English as a total, both
 * out of 100.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

class MarkEntryTest extends ClassSetUpTestBase {

    /**
     * The raw Answer is returned so that each caller decides whether to require success with ok()
     * or to inspect a refusal.
     */
    private Answer save(Map<String, Object> request) {
        return call("POST", "/api/marks/save", school().token(), request);
    }

    /**
     * The result starts with '?'. Callers that append it after another parameter swap the '?' for
     * '&'.
     */
    private String query(Exam e, long acaId) {
        return "?examSetupId=" + e.setupId() + "&academicClassAssignmentId=" + acaId;
    }

    @Test
    void saveGivesTotalsGradesPassFailAndRanks() {
        SchoolClass c = newClass(2);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0);
        List<Long> pupils = c.students().get(aca);

        // Worked numbers: Maths 70 + 18 = 88 and English 64 give 152 of 200, which is 76 %. That
        // falls in band B (60-79), while Maths alone at 88 is an A.
        JsonNode first = save(marks(e, pupils.get(0), aca, e.timetableId(), 70, 18, 64)).ok().data();
        assertEquals(152.0, first.path("grandTotal").asDouble());
        assertEquals(200.0, first.path("maxGrandTotal").asDouble());
        assertEquals(76.0, first.path("percentage").asDouble());
        assertEquals("B", first.path("overallGrade").asText(), "the overall grade is looked up with the percentage");
        assertTrue(first.path("isAllPassed").asBoolean());
        JsonNode maths = first.path("subjectMarks").path(0);
        assertEquals(88.0, maths.path("obtainedTotal").asDouble());
        assertEquals("A", maths.path("grade").asText());

        // The second pupil's Maths is 20 + 5 = 25, below its pass mark of 35. Despite English 90,
        // this pupil is therefore not all-passed.
        save(marks(e, pupils.get(1), aca, e.timetableId(), 20, 5, 90)).ok();
        JsonNode marks = call("GET", "/api/marks/class" + query(e, aca), school().token(), null).ok().data();
        assertEquals(2, marks.size());
        for (JsonNode row : marks) {
            boolean failed = row.path("studentId").asLong() == pupils.get(1);
            assertEquals(!failed, row.path("isAllPassed").asBoolean());
            // A null sectionRank is mapped to a Java null so it can be compared. The passing pupil
            // ranks 1 because the failed pupil is left out of the ranking.
            assertEquals(failed ? null : 1, row.path("sectionRank").isNull() ? null : row.path("sectionRank").asInt(),
                    "only students who passed every subject are ranked");
        }
    }

    @Test
    void reEnteredMarksClearTheAbsenceOfASplitSubject() {
        SchoolClass c = newClass(1);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0);
        long pupil = c.students().get(aca).get(0);
        // Starts from a full request so that the student, setup, assignment and timetable keys are
        // kept. The subject marks are then replaced with Maths alone, with both split-ups marked
        // absent.
        Map<String, Object> absent = new HashMap<>(marks(e, pupil, aca, e.timetableId(), 0, 0, 64));
        absent.put("subjectMarks", List.of(Map.of("examSubjectId", e.examSubjectIds().get(0), "splitupMarks", List.of(
                Map.of("markSplitupId", e.splitupIds().get(0), "isAbsent", true),
                Map.of("markSplitupId", e.splitupIds().get(1), "isAbsent", true)))));
        assertTrue(save(absent).ok().data().path("subjectMarks").path(0).path("isAbsent").asBoolean());

        // Saving the same student, exam and timetable again with real marks must turn the
        // subject's absence flag back off.
        JsonNode maths = save(marks(e, pupil, aca, e.timetableId(), 70, 18, 64)).ok().data().path("subjectMarks").path(0);
        assertEquals(false, maths.path("isAbsent").asBoolean(), maths.toString());
    }

    @Test
    void bulkSaveRanksTheSection() {
        SchoolClass c = newClass(3);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0), acaB = c.acaIds().get(1);
        List<Long> pupils = c.students().get(aca);

        // Totals: pupil 0 gets 60 + 10 + 50 = 120, pupil 1 gets 70 + 15 + 80 = 165, pupil 2 gets
        // 120, and the second section's pupil gets 120 alone in that section.
        JsonNode saved = call("POST", "/api/marks/save-bulk", school().token(), List.of(
                marks(e, pupils.get(0), aca, e.timetableId(), 60, 10, 50),
                marks(e, pupils.get(1), aca, e.timetableId(), 70, 15, 80),
                marks(e, pupils.get(2), aca, e.timetableId(), 60, 10, 50),
                marks(e, c.students().get(acaB).get(0), acaB, e.timetableId(), 60, 10, 50))).ok().data();
        assertEquals(4, saved.size());
        assertEquals(1, call("GET", "/api/marks/section-ranking" + query(e, acaB), school().token(), null).ok().data()
                .path(0).path("rank").asInt(), "the second section of the batch is ranked too");
        JsonNode ranking = call("GET", "/api/marks/section-ranking" + query(e, aca), school().token(), null).ok().data();
        assertEquals(pupils.get(1), ranking.path(0).path("studentId").asLong());
        // Pupil 1's 165 ranks first, and the two 120s both rank 2.
        assertEquals(List.of(1, 2, 2), List.of(ranking.path(0).path("rank").asInt(), ranking.path(1).path("rank").asInt(),
                ranking.path(2).path("rank").asInt()), "equal totals share a rank");
    }

    @Test
    void gradesAreLookedUpWithTheWholePartOfThePercentage() {
        SchoolClass c = newClass(1);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0);
        // English's total is lowered to 50 straight in the database. Maths is then 50 + 9 = 59 of
        // 100, and English 30 of 50.
        jdbc.update("UPDATE `" + school().dbName() + "`.exam_setup_subjects SET total_marks = 50 WHERE id = ?", e.examSubjectIds().get(1));
        JsonNode saved = save(marks(e, c.students().get(aca).get(0), aca, e.timetableId(), 50, 9, 30)).ok().data();
        // The subject grade is looked up by percentage, not raw marks: 30 raw would fall in F, but
        // 60 % is B.
        assertEquals("B", saved.path("subjectMarks").path(1).path("grade").asText(), "English 30/50 is 60 %");
        // 89 / 150 is 59.33 %. Its whole part, 59, lies in C's 35-59 band.
        assertEquals("C", saved.path("overallGrade").asText(), "89/150 is 59.33 %");
    }

    @Test
    void csvTemplateDownloadAndUpload() {
        SchoolClass c = newClass(2);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0);
        // The section has two students, so the template is a header line plus one row for each
        // student.
        String template = new String(download("/api/marks/csv/template" + query(e, aca), school().token()).body(), StandardCharsets.UTF_8);
        String[] lines = template.trim().split("\r?\n");
        assertEquals(3, lines.length, template);
        assertTrue(lines[0].contains("Theory (Max: 80)"), lines[0]);

        // Columns after roll number and name: one per split-up or subject, filled in header order.
        int columns = lines[0].split(",").length - 2;
        // Both files reuse the template's header line unchanged, and each row keeps the roll
        // number and name cells from the template.
        List<String> good = new ArrayList<>(List.of(lines[0]));
        List<String> bad = new ArrayList<>(List.of(lines[0]));
        for (int i = 1; i < lines.length; i++) {
            // The -1 limit keeps trailing empty cells, so a row whose mark columns are blank still
            // splits into all of its cells.
            String[] cells = lines[i].split(",", -1);
            String prefix = cells[0] + "," + cells[1];
            String row = prefix, wrong = prefix;
            for (int col = 0; col < columns; col++) {
                // The header is split again for each cell, and col + 2 skips roll number and name.
                // Practical columns get 15 and the others 60, so each row totals 60 + 15 + 60 =
                // 135, the grandTotal checked below.
                row += "," + (lines[0].contains("Practical") && lines[0].split(",")[col + 2].contains("Practical") ? "15" : "60");
                // The first mark column gets 500, above any maximum, and the other columns get a
                // non-number. Both data rows, rows 2 and 3 when the header counts as row 1, must
                // be reported.
                wrong += "," + (col == 0 ? "500" : "A");
            }
            good.add(row);
            bad.add(wrong);
        }
        Answer refused = upload(e, aca, String.join("\n", bad));
        assertTrue(refused.body().toString().contains("Row 2") && refused.body().toString().contains("Row 3"), refused.body().toString());

        JsonNode saved = upload(e, aca, String.join("\n", good)).ok().data();
        assertEquals(2, saved.size());
        assertEquals(135.0, saved.path(0).path("grandTotal").asDouble());
    }

    /**
     * The CSV is sent as a multipart part named "file", with the exam setup and assignment in the
     * query string.
     */
    private Answer upload(Exam e, long aca, String csv) {
        return multipart("POST", "/api/marks/csv/upload" + query(e, aca), school().token(),
                Map.of("file", new FilePart("marks.csv", "text/csv", csv.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void resultCardIsShownToParentsOnlyWhenPublished() {
        SchoolClass c = newClass(1);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0);
        long pupil = c.students().get(aca).get(0);
        long markId = save(marks(e, pupil, aca, e.timetableId(), 70, 18, 64)).ok().data().path("id").asLong();
        // studentId comes first here, so the shared query's leading '?' becomes '&'.
        String card = "/api/marks/result/exam/aca?studentId=" + pupil + query(e, aca).replace('?', '&');

        assertEquals(152.0, call("GET", card, school().token(), null).ok().data().path("grandTotal").asDouble());
        assertEquals(markId, call("GET", "/api/marks/examMarkId?examMarkId=" + markId, school().token(), null).ok().data().path("id").asLong());
        String parent = parentToken(pupil);
        // The school's token can already read the card, but the parent is refused while the marks
        // are unpublished.
        assertEquals("Marks are not published yet", call("GET", card, parent, null).message());

        // Locking has to come before publishing, as publishIsRefusedUntilLocked checks.
        call("POST", "/api/marks/lock" + query(e, aca), school().token(), null).ok();
        call("POST", "/api/marks/publish" + query(e, aca), school().token(), null).ok();
        assertEquals("PUBLISHED", call("GET", card, parent, null).ok().data().path("status").asText());
        // Once the marks are published, the parent can also read the child's mark row for a given
        // timetable, and it is the same row that was saved.
        assertEquals(markId, call("GET", "/api/marks/student?studentId=" + pupil + query(e, aca).replace('?', '&')
                + "&examTimetableId=" + e.timetableId(), parent, null).ok().data().path("id").asLong());
    }

    /** The parent account that /api/student/save made, given a known password. */
    private String parentToken(long studentId) {
        String db = "`" + school().dbName() + "`";
        // The student's email is used as the parent account's login_id. Its password is set to a
        // BCrypt hash of a known value and first_login is cleared so the login can go through.
        String email = jdbc.queryForObject("SELECT email FROM " + db + ".student WHERE id = ?", String.class, studentId);
        jdbc.update("UPDATE " + db + ".user_account SET password = ?, first_login = 0 WHERE login_id = ?",
                new BCryptPasswordEncoder().encode("Parent123"), email);
        return login(email, "Parent123", school().userId());
    }

    @Test
    void rankingsByClassAcrossSectionsBySectionAndBySubject() {
        SchoolClass c = newClass(1);
        Exam e = newExam(c);
        long acaA = c.acaIds().get(0), acaB = c.acaIds().get(1);
        long pupilA = c.students().get(acaA).get(0), pupilB = c.students().get(acaB).get(0);
        // Pupil A totals 120 in section A, and pupil B totals 165 in section B.
        save(marks(e, pupilA, acaA, e.timetableId(), 60, 10, 50)).ok();
        save(marks(e, pupilB, acaB, e.timetableId(), 70, 15, 80)).ok();

        // The class ranking is asked for with section A's assignment, yet it includes section B's
        // pupil, who ranks first with 165 against 120.
        JsonNode classRanking = call("GET", "/api/marks/class-ranking" + query(e, acaA), school().token(), null).ok().data();
        assertEquals(2, classRanking.size(), "the class ranking spans both sections");
        assertEquals(pupilB, classRanking.path(0).path("studentId").asLong());
        assertEquals(2, classRanking.path(1).path("rank").asInt());
        JsonNode sectionRanking = call("GET", "/api/marks/section-ranking" + query(e, acaA), school().token(), null).ok().data();
        assertEquals(1, sectionRanking.size());
        assertEquals(1, sectionRanking.path(0).path("rank").asInt());
        // Ranks English in section B, where pupil B's 80 is the only and top mark.
        JsonNode subjectRanking = call("GET", "/api/marks/subject-ranking" + query(e, acaB) + "&examSubjectId=" + e.examSubjectIds().get(1),
                school().token(), null).ok().data();
        assertEquals(80.0, subjectRanking.path(0).path("subjectMarks").asDouble());
        assertEquals(1, subjectRanking.path(0).path("rank").asInt());
    }

    @Test
    void publishIsRefusedUntilLocked() {
        SchoolClass c = newClass(1);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0);
        save(marks(e, c.students().get(aca).get(0), aca, e.timetableId(), 70, 18, 64)).ok();

        // Publishing unlocked marks answers 400.
        Answer refused = call("POST", "/api/marks/publish" + query(e, aca), school().token(), null);
        assertEquals(400, refused.status(), refused.body().toString());
        call("POST", "/api/marks/lock" + query(e, aca), school().token(), null).ok();
        // After the lock, both the mark row's status and each of its subject marks show as locked.
        JsonNode locked = call("GET", "/api/marks/class" + query(e, aca), school().token(), null).ok().data().path(0);
        assertEquals("LOCKED", locked.path("status").asText());
        assertTrue(locked.path("subjectMarks").path(0).path("isLocked").asBoolean());
        call("POST", "/api/marks/publish" + query(e, aca), school().token(), null).ok();
        assertEquals("PUBLISHED", call("GET", "/api/marks/class" + query(e, aca), school().token(), null).ok().data().path(0).path("status").asText());
    }

    @Test
    void marksUnderTwoTimetablesAreKeptAndRankedApart() {
        SchoolClass c = newClass(1);
        Exam e = newExam(c);
        long aca = c.acaIds().get(0);
        long pupil = c.students().get(aca).get(0);
        // A second timetable for the same exam and both sections is saved with the same helper.
        long secondTimetable = call("POST", "/api/exam-timetable/save", school().token(), timetable(e.examListId(), c)).ok().data().path("id").asLong();
        save(marks(e, pupil, aca, e.timetableId(), 70, 18, 64)).ok();
        save(marks(e, pupil, aca, secondTimetable, 40, 10, 50)).ok();
        // A second save under the first timetable replaces its row rather than adding one: 72 + 18
        // + 64 = 154. The second timetable holds 40 + 10 + 50 = 100.
        save(marks(e, pupil, aca, e.timetableId(), 72, 18, 64)).ok();

        String student = "/api/marks/student?studentId=" + pupil + query(e, aca).replace('?', '&') + "&examTimetableId=";
        assertEquals(154.0, call("GET", student + e.timetableId(), school().token(), null).ok().data().path("grandTotal").asDouble());
        assertEquals(100.0, call("GET", student + secondTimetable, school().token(), null).ok().data().path("grandTotal").asDouble());
        String card = "/api/marks/result/exam/aca?studentId=" + pupil + query(e, aca).replace('?', '&');
        // Without a timetable id, the card still answers, with one row for the pupil.
        assertEquals(pupil, call("GET", card, school().token(), null).ok().data().path("studentId").asLong(), "no timetable: one row is read");
        JsonNode ranking = call("GET", "/api/marks/section-ranking" + query(e, aca), school().token(), null).ok().data();
        // Without a timetable filter, rows from both timetables are listed. Each one ranks 1
        // because it is ranked only against its own timetable's rows.
        for (JsonNode row : ranking) {
            assertEquals(1, row.path("rank").asInt(), "each timetable's row is ranked among its own timetable's rows");
        }
        ranking = call("GET", "/api/marks/section-ranking" + query(e, aca) + "&examTimetableId=" + secondTimetable, school().token(), null).ok().data();
        assertEquals(1, ranking.size(), "a named timetable lists only its own rows");
        assertEquals(100.0, ranking.path(0).path("totalMarks").asDouble());
        // The English subject ranking under the second timetable shows only that timetable's 50.
        ranking = call("GET", "/api/marks/subject-ranking" + query(e, aca) + "&examSubjectId=" + e.examSubjectIds().get(1)
                + "&examTimetableId=" + secondTimetable, school().token(), null).ok().data();
        assertEquals(1, ranking.size());
        assertEquals(50.0, ranking.path(0).path("subjectMarks").asDouble());
    }
}
