/*
 * Builds school data for the teacher-side tests through the application's endpoints, with one SQL
 * read for an assignment id. classSection chains the steps: it finds or makes the active year,
 * saves a class and a section, links them in that year and registers students. It then saves a
 * roll template for the year and class, places the students and makes one subject. The other
 * helpers return ids or request bodies (teacher form, timetable template and slot, homework) that
 * tests combine with a ClassSection. Names come from unique() so records of different tests do not
 * collide.
 */
package com.solledex.NambaSchool.teacher;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class set-up for the teacher, homework, attendance and timetable tests, made through the other parts'
 * endpoints in the school's database.
 */
public abstract class SchoolSetup extends SchoolTestBase {

    /** A class with one section in the school's active academic year, one subject and students assigned to it. */
    public record ClassSection(long yearId, long classId, String className, long sectionId, long acaId, long subjectId,
                               List<Long> studentIds) {
    }

    /**
     * Qualifies a table name with the school's database name in backquotes. For example,
     * table("student") gives `db`.student, where db is the school's dbName.
     */
    protected String table(String name) {
        return "`" + school().dbName() + "`." + name;
    }

    /** The active academic year, made for this year when the school has none. */
    protected long academicYear() {
        // Returns the first listed year whose status is true. The find-all answer is not passed
        // through ok() first.
        for (JsonNode year : array(call("GET", "/api/academicyear/findall", school().token(), null).data())) {
            if (year.path("status").asBoolean()) {
                return year.path("id").asLong();
            }
        }
        // With no active year, a new one is saved running from June 1 of the previous year to May
        // 31 of the next, so today falls inside it. For year y that is (y-1)-06-01 to (y+1)-05-31.
        int y = LocalDate.now().getYear();
        return call("POST", "/api/academicyear/save", school().token(), Map.of(
                "startDate", (y - 1) + "-06-01", "endDate", (y + 1) + "-05-31", "status", true)).ok().data().path("id").asLong();
    }

    /**
     * Uses the name as both subject name and code, and takes the id from the first element of the
     * returned list.
     */
    protected long subject(String name) {
        return call("POST", "/api/subject/save", school().token(), Map.of("subjects",
                List.of(Map.of("subjectName", name, "subjectcode", name)))).ok().data().path(0).path("id").asLong();
    }

    protected ClassSection classSection(int students) {
        String id = unique();
        long yearId = academicYear();
        String className = "C" + id;
        long classId = call("POST", "/api/class/save", school().token(), Map.of("className", List.of(className),
                "isActive", true)).ok().data().path(0).path("id").asLong();
        long sectionId = call("POST", "/api/Sections/save", school().token(), Map.of("sectionName", List.of("S" + id)))
                .ok().data().path(0).path("id").asLong();
        call("POST", "/api/academic-classes/save", school().token(), Map.of("academicYearId", yearId,
                "classEntityId", classId, "sectionIds", List.of(sectionId), "isFreezed", false)).ok();
        // The academic-classes save is not read for an id. Instead, the assignment row is fetched
        // by its class and section pair, both created just above.
        long acaId = jdbc.queryForObject("SELECT id FROM " + table("academic_class_assignment")
                + " WHERE class_id = ? AND section_id = ?", Long.class, classId, sectionId);
        // Students are registered before the roll template and the class placement exist. With 0
        // students the list stays empty and the placement call below still runs.
        List<Long> studentIds = new java.util.ArrayList<>();
        for (int i = 0; i < students; i++) {
            studentIds.add(student(classId, sectionId));
        }
        // Saves a roll template for this year and class with prefix R, numbering from 1 in 3
        // digits, not used as the admission number.
        call("POST", "/api/roll-template/save", school().token(), Map.of("templateName", "R" + id, "prefix", "R", "startNumber", 1,
                "digits", 3, "academicYearId", yearId, "isAdmissionNumber", false, "classIds", List.of(classId))).ok();
        call("POST", "/api/student-class-assignment/assign", school().token(), Map.of("assignments",
                List.of(Map.of("academicClassAssignmentId", acaId, "studentIds", studentIds)))).ok();
        return new ClassSection(yearId, classId, className, sectionId, acaId, subject("Sub" + id), studentIds);
    }

    /**
     * Registers one active, undeleted student with a unique name, e-mail, mobile and admission
     * number, pointing at the given class and section, and returns its id.
     */
    protected long student(long classId, long sectionId) {
        String id = unique();
        Map<String, Object> student = new HashMap<>();
        student.put("firstName", "Stu" + id);
        student.put("lastName", "Dent");
        student.put("dateOfBirth", "2015-01-01");
        student.put("gender", "Male");
        student.put("mobile", Long.parseLong(mobile()));
        student.put("email", "parent" + id + "@school.test");
        student.put("fatherName", "Father" + id);
        student.put("admissionNumber", "ADM" + id);
        student.put("admissionDate", "2024-06-01");
        student.put("status", "ACTIVE");
        student.put("isDeleted", false);
        student.put("currentClassId", classId);
        student.put("currentSectionId", sectionId);
        return call("POST", "/api/student/save", school().token(), student).ok().data().path("id").asLong();
    }

    /** A teacher form with a unique e-mail, mobile and employee id. */
    protected Map<String, Object> teacherForm() {
        String id = unique();
        Map<String, Object> teacher = new HashMap<>();
        teacher.put("firstName", "Asha" + id);
        teacher.put("lastName", "K");
        teacher.put("dateOfBirth", "1990-05-01");
        teacher.put("gender", "Female");
        teacher.put("mobile", Long.parseLong(mobile()));
        teacher.put("email", "teacher" + id + "@school.test");
        teacher.put("employeeId", "EMP" + id);
        teacher.put("joiningDate", "2024-06-01");
        teacher.put("designation", "Teacher");
        teacher.put("status", true);
        teacher.put("isDeleted", false);
        return teacher;
    }

    /** Registers a teacher through /api/teacher/save and returns its id. */
    protected long teacher() {
        return call("POST", "/api/teacher/save", school().token(), teacherForm()).ok().data().path("id").asLong();
    }

    /** A timetable template working today (and Monday), 08:00 start, 40-minute periods, a 15-minute break after period 2. */
    protected long template(long classId) {
        // The working days include today, so a slot saved for today() shows up on today's
        // dashboard. The periods run 40 minutes from 08:00, with a 15-minute recess after period
        // 2.
        return call("POST", "/api/timetable-templates/save", school().token(), Map.of("templateName", "T" + unique(),
                "workingDays", List.of(today(), "Monday"), "periodsPerDay", 8, "periodDuration", 40, "startTime", "08:00",
                "breaks", List.of(Map.of("label", "Recess", "afterPeriod", 2, "duration", 15)),
                "classIds", List.of(classId))).ok().data().path("id").asLong();
    }

    /** Today's weekday as the timetable spells it ("Thursday"). */
    protected static String today() {
        // Turns the enum name into title case: THURSDAY becomes T followed by hursday, giving
        // Thursday.
        String day = LocalDate.now().getDayOfWeek().name();
        return day.charAt(0) + day.substring(1).toLowerCase();
    }

    /**
     * Builds a timetable slot body for the class section's assignment, class, section and subject.
     * teacherId is a boxed Long put into the body as given, so it may be null.
     */
    protected Map<String, Object> slot(ClassSection cs, long templateId, String day, int period, Long teacherId) {
        Map<String, Object> slot = new HashMap<>();
        slot.put("academicAssignmentId", cs.acaId());
        slot.put("classId", cs.classId());
        slot.put("sectionId", cs.sectionId());
        slot.put("templateId", templateId);
        slot.put("day", day);
        slot.put("period", period);
        slot.put("subjectId", cs.subjectId());
        slot.put("teacherId", teacherId);
        return slot;
    }

    /**
     * Saves an Assignment-type homework with a unique title for the class's assignment and
     * subject, using the given due-date string, and returns its id.
     */
    protected long homework(ClassSection cs, String dueDate) {
        Map<String, Object> homework = new HashMap<>();
        homework.put("title", "HW" + unique());
        homework.put("taskType", "Assignment");
        homework.put("academicClassId", cs.acaId());
        homework.put("subjectId", cs.subjectId());
        homework.put("dueDate", dueDate);
        homework.put("description", "Read chapter 1");
        return call("POST", "/api/homework/save", school().token(), homework).ok().data().path("id").asLong();
    }
}
