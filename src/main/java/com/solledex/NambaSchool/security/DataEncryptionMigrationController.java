/*
 * Rewrites every student, fee and teacher row in one transaction, so each stored value is written
 * out again through the entity mappings, then reports how many rows of each kind were written.
 * Rows are loaded with the regular repositories, handed to a Hibernate stateless session for
 * update, and committed together. Any exception is turned into an error response carrying its
 * message. The GET and POST endpoints run the same work.
 */
package com.solledex.NambaSchool.security;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentRepository;
import com.solledex.NambaSchool.studentfees.StudentFees;
import com.solledex.NambaSchool.studentfees.StudentFeesRepo;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;

import jakarta.persistence.EntityManagerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/security")
@RequiredArgsConstructor
public class DataEncryptionMigrationController {

    private final StudentRepository studentRepository;
    private final StudentFeesRepo studentFeesRepo;
    private final TeacherRepository teacherRepository;
    /**
     * Used only to reach the Hibernate SessionFactory behind JPA, so a stateless session can be
     * opened.
     */
    private final EntityManagerFactory entityManagerFactory;

    @PostMapping("/encrypt-legacy-data")
    public ApplicationResponse<Map<String, Object>> encryptLegacyData() {
        // A plain save skips a row whose values did not change, so the rows are written through a
        // stateless session, which always writes them (and so through the converters)
        try (StatelessSession session = entityManagerFactory.unwrap(SessionFactory.class).openStatelessSession()) {
            // One transaction spans all three tables, so nothing is committed until every update
            // has been issued.
            session.beginTransaction();
            int studentCount = 0;
            int feesCount = 0;
            int teacherCount = 0;

            // 1. Process Students
            List<Student> students = studentRepository.findAll();
            for (Student s : students) {
                // Re-save each row so it is written back in its stored form
                session.update(s);
                // Counts rows handed to update, not rows whose stored text actually changed.
                studentCount++;
            }

            // 2. Process Fees
            List<StudentFees> feesList = studentFeesRepo.findAll();
            for (StudentFees f : feesList) {
                session.update(f);
                feesCount++;
            }

            // 3. Process Teachers
            List<TeacherModel> teachers = teacherRepository.findAll();
            for (TeacherModel t : teachers) {
                session.update(t);
                teacherCount++;
            }

            session.getTransaction().commit();

            // Example: 120 students, 300 fee records and 15 teachers give a map with those three
            // counts plus the status and message entries.
            Map<String, Object> summary = new HashMap<>();
            summary.put("migratedStudents", studentCount);
            summary.put("migratedFeesRecords", feesCount);
            summary.put("migratedTeachers", teacherCount);
            summary.put("status", "SUCCESS");
            summary.put("message", "All legacy database rows successfully encrypted into AES ciphertext!");

            return ApplicationResponse.success("Successfully encrypted all legacy database rows", summary);

        } catch (Exception e) {
            // Reached if loading, updating or committing fails; the exception message goes back to
            // the caller inside the error response.
            return ApplicationResponse.error("Error migrating legacy encrypted data: " + e.getMessage());
        }
    }

    @GetMapping("/encrypt-legacy-data")
    public ApplicationResponse<Map<String, Object>> encryptLegacyDataGet() {
        // GET runs exactly the same migration as POST, so a plain GET request also rewrites all
        // three tables.
        return encryptLegacyData();
    }
}
