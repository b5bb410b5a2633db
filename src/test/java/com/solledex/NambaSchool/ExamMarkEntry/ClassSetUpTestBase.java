/*
 * Builds, through the school's HTTP endpoints, the fixtures that the mark-entry and exam-setup
 * tests share. newClass makes or reuses an academic year, makes a class, links two sections to it,
 * adds two subjects and creates each section's students. newExam then builds an exam with
 * split-ups, grade bands and a timetable on top of the returned SchoolClass, so the two must be
 * called in that order. timetable and marks build request bodies from the two records, and marks
 * relies on the Maths-then-English and Theory-then-Practical list order that newExam fixes. Roll
 * numbers are written with jdbc straight into the school's database after the students are
 * assigned.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class of the school, made through the other parts' endpoints: an academic year, a class with two sections (two
 * academic class assignments), two subjects and students assigned to each section. The roll numbers are set by SQL:
 * the class set-up endpoints leave them empty (they come from the roll-number templates of another part).
 */
public abstract class ClassSetUpTestBase extends SchoolTestBase {

    /** The made class: ids of the year, class, the two sections' assignments, the two subjects and each section's students. */
    public record SchoolClass(long yearId, long classId, List<Long> acaIds, List<Long> subjectIds,
                              Map<Long, List<Long>> students) {
    }

    /**
     * Each call's answer is required to succeed with ok(), and ids are read from its data node. A
     * studentsPerSection of 0 is allowed: the inner loop then makes no students, and class-assign
     * and students.put still run with an empty list.
     */
    protected SchoolClass newClass(int studentsPerSection) {
        String token = school().token();
        // The school's database name is wrapped in backticks because it is spliced into the raw
        // SQL of the roll-number update rather than bound as a parameter.
        String db = "`" + school().dbName() + "`";
        // One suffix is shared by the class, section and subject names and codes and by the roll
        // numbers, so repeated runs against the same school do not collide.
        String id = unique();
        // Years of a school may not overlap, so the school's first year is used once one exists.
        JsonNode years = call("GET", "/api/academicyear/findall", token, null).data();
        long yearId = years.size() > 0 ? years.path(0).path("id").asLong() : call("POST", "/api/academicyear/save", token, Map.of("name", "Year " + id,
                "startDate", "2026-06-01", "endDate", "2027-04-30", "status", true)).ok().data().path("id").asLong();
        // The class save takes a list of names and answers with an array, so the single class made
        // here is element 0.
        long classId = call("POST", "/api/class/save", token, Map.of("className", List.of("Class " + id),
                "isActive", true)).ok().data().path(0).path("id").asLong();
        // Both sections are made in one call, and the response order is taken as A then B when
        // sectionIds is built below.
        JsonNode sections = call("POST", "/api/Sections/save", token, Map.of("sectionName", List.of("A" + id, "B" + id))).ok().data();
        JsonNode subjects = call("POST", "/api/subject/save", token, Map.of("subjects", List.of(
                Map.of("subjectName", "Maths " + id, "subjectcode", "M" + id),
                Map.of("subjectName", "English " + id, "subjectcode", "E" + id)))).ok().data();
        List<Long> sectionIds = List.of(sections.path(0).path("id").asLong(), sections.path(1).path("id").asLong());
        // This save only links the two sections to the class in the year, and its answer is only
        // checked. The assignment id of each section is read back from getsections.
        call("POST", "/api/academic-classes/save", token, Map.of("academicYearId", yearId, "classEntityId", classId,
                "sectionIds", sectionIds, "isFreezed", false)).ok();
        // The first getsections row holds a sectionIds array whose entries carry both the section
        // id and that section's academicClassId.
        JsonNode assigned = call("GET", "/api/academic-classes/getsections?academicYearId=" + yearId + "&classEntityId=" + classId,
                token, null).ok().data().path(0).path("sectionIds");
        List<Long> acaIds = new ArrayList<>();
        Map<Long, List<Long>> students = new HashMap<>();
        // The counter runs across both sections. With two students per section, the first section
        // gets roll numbers ending -1 and -2 and the second -3 and -4.
        int roll = 1;
        for (Long sectionId : sectionIds) {
            // acaId stays 0 if the section is missing from the answer. Every entry is scanned, and
            // the last match wins.
            long acaId = 0;
            for (JsonNode section : assigned) {
                if (section.path("id").asLong() == sectionId) acaId = section.path("academicClassId").asLong();
            }
            acaIds.add(acaId);
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < studentsPerSection; i++) {
                String s = unique();
                // Each student gets its own unique suffix and mobile number, and its standard is
                // the class id.
                ids.add(call("POST", "/api/student/save", token, Map.of("firstName", "Pupil" + s, "lastName", "L" + s,
                        "email", "parent" + s + "@school.test", "fatherName", "Father" + s, "mobile", Long.parseLong(mobile()),
                        "standard", classId)).ok().data().path("id").asLong());
            }
            // All of the section's students are assigned in one call, after they have all been
            // saved.
            call("POST", "/api/student-class-assignment/class-assign", token,
                    Map.of("academicClassAssignmentId", acaId, "studentIds", ids)).ok();
            // This must run after class-assign, because the UPDATE matches
            // student_class_assignment rows by student_id, and those rows only exist once the
            // students are assigned.
            for (Long studentId : ids) {
                jdbc.update("UPDATE " + db + ".student_class_assignment SET roll_number = ? WHERE student_id = ?",
                        "R" + id + "-" + roll++, studentId);
            }
            students.put(acaId, ids);
        }
        // Subject ids are kept in the order they were saved, Maths then English, and newExam and
        // timetable rely on indexes 0 and 1 for that.
        return new SchoolClass(yearId, classId, acaIds,
                List.of(subjects.path(0).path("id").asLong(), subjects.path(1).path("id").asLong()), students);
    }

    /** An exam of the class: its list id, set-up id, timetable id, the two exam subjects and the first one's two split-ups. */
    public record Exam(long examListId, long setupId, long timetableId, List<Long> examSubjectIds, List<Long> splitupIds) {
    }

    /**
     * An exam for the class: Maths (100, pass 35, split into Theory 80 and Practical 20) and English (100, pass 35),
     * grade bands A 80-100, B 60-79, C 35-59, F 0-34, and a timetable for both sections.
     */
    protected Exam newExam(SchoolClass c) {
        String token = school().token();
        // The exam-list create answers with the new id itself as data, not an object.
        long examListId = call("POST", "/api/examlist/create", token, Map.of("examName", "Term " + unique(), "status", true))
                .ok().data().asLong();
        // The setup is created with the class only. Subjects, split-ups and grades follow in the
        // update, which resends examlistid and classIds with them.
        long setupId = call("POST", "/api/exam-setup/create", token, Map.of("examlistid", examListId,
                "classIds", List.of(c.classId()))).ok().data().asLong();
        // The Maths split-ups add up to the subject: 80 + 20 = 100 marks and 28 + 7 = 35 pass
        // marks.
        call("POST", "/api/exam-setup/update?id=" + setupId, token, Map.of("examlistid", examListId, "classIds", List.of(c.classId()),
                "subjects", List.of(
                        Map.of("subjectId", c.subjectIds().get(0), "totalMarks", 100, "passMarks", 35, "splitups", List.of(
                                Map.of("type", "Theory", "maxMarks", 80, "passMarks", 28),
                                Map.of("type", "Practical", "maxMarks", 20, "passMarks", 7))),
                        Map.of("subjectId", c.subjectIds().get(1), "totalMarks", 100, "passMarks", 35)),
                "gradeSetups", List.of(Map.of("grade", "A", "minMarks", 80, "maxMarks", 100),
                        Map.of("grade", "B", "minMarks", 60, "maxMarks", 79), Map.of("grade", "C", "minMarks", 35, "maxMarks", 59),
                        Map.of("grade", "F", "minMarks", 0, "maxMarks", 34)))).ok();
        // The setup is read back because mark entry needs the exam-subject and split-up ids the
        // server assigned, which differ from the plain subject ids.
        JsonNode setup = call("GET", "/api/exam-setup/findbyid?id=" + setupId, token, null).ok().data();
        long timetableId = call("POST", "/api/exam-timetable/save", token, timetable(examListId, c)).ok().data().path("id").asLong();
        JsonNode maths = null, english = null;
        // Any subject that is not Maths is taken as English. With exactly two subjects in the
        // setup, this separates them.
        for (JsonNode subject : setup.path("subjects")) {
            if (subject.path("subjectId").asLong() == c.subjectIds().get(0)) maths = subject; else english = subject;
        }
        Long theory = null, practical = null;
        // In the same way, any split-up that is not Theory is taken as Practical.
        for (JsonNode splitup : maths.path("splitups")) {
            if ("Theory".equals(splitup.path("type").asText())) theory = splitup.path("id").asLong(); else practical = splitup.path("id").asLong();
        }
        // Whatever order the server listed them in, the returned lists are ordered Maths, English
        // and Theory, Practical.
        return new Exam(examListId, setupId, timetableId, List.of(maths.path("id").asLong(), english.path("id").asLong()),
                List.of(theory, practical));
    }

    /**
     * Gives one timetable row per subject for both sections' assignment ids. MarkEntryTest reuses
     * it to save a second timetable for the same exam.
     */
    protected static Map<String, Object> timetable(long examListId, SchoolClass c) {
        return Map.of("examId", examListId, "academicClassAssignmentIds", c.acaIds(), "subjects", List.of(
                Map.of("subjectId", c.subjectIds().get(0), "examDate", "2026-11-02", "startTime", "09:30:00", "endTime", "12:30:00", "hallNo", "H1"),
                Map.of("subjectId", c.subjectIds().get(1), "examDate", "2026-11-03", "startTime", "09:30:00", "endTime", "12:30:00", "hallNo", "H1")));
    }

    /** A mark request: Maths as Theory + Practical, English as a total. */
    protected static Map<String, Object> marks(Exam e, long studentId, long acaId, Long timetableId, int theory, int practical, int english) {
        // The body is a HashMap copy because Map.of is immutable and rejects null values, and
        // examTimetableId is added only when one is given.
        Map<String, Object> request = new HashMap<>(Map.of("studentId", studentId, "examSetupId", e.setupId(),
                "academicClassAssignmentId", acaId, "subjectMarks", List.of(
                        Map.of("examSubjectId", e.examSubjectIds().get(0), "splitupMarks", List.of(
                                Map.of("markSplitupId", e.splitupIds().get(0), "obtainedMarks", theory),
                                Map.of("markSplitupId", e.splitupIds().get(1), "obtainedMarks", practical))),
                        Map.of("examSubjectId", e.examSubjectIds().get(1), "obtainedTotal", english))));
        // A null timetableId leaves the key out of the request entirely.
        if (timetableId != null) {
            request.put("examTimetableId", timetableId);
        }
        return request;
    }
}
