/*
 * Keeps one fee record per student per academic year and moves money through it. Assignment, for
 * one student or a whole class, builds a StudentFees row with paid 0 and pending equal to its
 * total. payFees then finds that row by student and year, checks the amount against pending,
 * updates and saves it, and writes a StudentPaymentHistory row pointing at it. getPendingFees
 * reads the same row or, when none exists yet, prices the student's class from its fee structures
 * without saving anything. Missing required entities throw RuntimeException, while broken rules
 * come back as ApplicationResponse errors.
 */
package com.solledex.NambaSchool.studentfees;

import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.feesInformation.FeesInformation;
import com.solledex.NambaSchool.feesInformation.FeesInformationRepository;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentRepository;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class StudentFeesService {

    private final StudentFeesRepo studentFeesRepo;
    private final StudentPaymentHistoryRepo historyRepo;
    private final StudentRepository studentRepo;
    private final FeesInformationRepository feesInfoRepo;
    private final AcademicYearRepository academicYearRepo;

    // Step 1: Assign fees to student
    public ApplicationResponse<StudentFees> assignFeesToStudent(Long studentId, Long feesInfoId) {
        Student student = studentRepo.findById(studentId)
                .orElseThrow(() -> new RuntimeException("Student not found"));

        FeesInformation feesInfo = feesInfoRepo.findById(feesInfoId)
                .orElseThrow(() -> new RuntimeException("FeesInformation not found"));

        // The duplicate check is by academic year, not by fee structure, so a second, different
        // FeesInformation in the same year is refused too.
        if (studentFeesRepo.findByStudentIdAndFeesInformation_AcademicYear_Id(student.getId(), feesInfo.getAcademicYear().getId()).isPresent()) {
            return ApplicationResponse.error("Fees already assigned for this academic year");
        }

        // A new record starts fully unpaid: for a structure totalling 12000 it holds total 12000,
        // paid 0.0 and pending 12000.
        StudentFees sf = StudentFees.builder()
                .student(student)
                .feesInformation(feesInfo)
                .totalAmount(feesInfo.getTotal())
                .paidAmount(0.0)
                .pendingAmount(feesInfo.getTotal())
                .build();

        StudentFees saved = studentFeesRepo.save(sf);
        return ApplicationResponse.success("Fees assigned to student successfully", saved);
    }

    // Step 2: Assign fees to entire class
    public ApplicationResponse<?> assignFeesToEntireClass(Long classId, Long academicId) {
        AcademicYear academicYear = academicYearRepo.findById(academicId)
                .orElseThrow(() -> new RuntimeException("Academic year not found"));

        List<FeesInformation> feesInfos = feesInfoRepo.findByAcademicYearIdAndClassEntities_Id(academicId, classId);
        // A missing year or missing fee structures throw, while an empty class below returns an
        // error response instead.
        if (feesInfos.isEmpty()) throw new RuntimeException("Fees information not found");
        // A class may hold several fee structures in one year: a student owes their sum, and the
        // row links the first of them.
        FeesInformation feesInfo = feesInfos.get(0);
        // Example: structures totalling 5000 and 2000 give each new row a total of 7000 and a
        // pending amount of 7000.
        Double total = feesInfos.stream().mapToDouble(FeesInformation::getTotal).sum();

        List<Student> students = studentRepo.findByStandard(classId);
        if (students.isEmpty()) return ApplicationResponse.error("No students found in this class");

        List<StudentFees> toSave = new ArrayList<>();
        for (Student s : students) {
            // Students who already hold a record for this year are skipped, so rerunning the call
            // adds only new students and the reported count covers just those.
            if (studentFeesRepo.findByStudentIdAndFeesInformation_AcademicYear_Id(s.getId(), academicId).isPresent())
                continue;

            StudentFees sf = StudentFees.builder()
                    .student(s)
                    .feesInformation(feesInfo)
                    .totalAmount(total)
                    .paidAmount(0.0)
                    .pendingAmount(total)
                    .build();
            toSave.add(sf);
        }

        // Rows are saved in one batch after the loop; when every student was skipped the list is
        // empty and the message reports 0 students.
        studentFeesRepo.saveAll(toSave);
        return ApplicationResponse.success("Fees assigned to " + toSave.size() + " students successfully", toSave);
    }

    // Step 3: Pay fees
    public ApplicationResponse<StudentPaymentHistory> payFees(Long studentId, Long acaId, Double amount, String method, String remarks) {
        // The record must exist before the amount is checked, so an unassigned student gets an
        // exception rather than an error response.
        StudentFees studentFees = studentFeesRepo
                .findByStudentIdAndFeesInformation_AcademicYear_Id(studentId, acaId)
                .orElseThrow(() -> new RuntimeException("Fees not assigned to this student for the given academic year"));

        if (amount <= 0) return ApplicationResponse.error("Amount must be greater than 0");
        // Paying exactly the pending amount is allowed: with 3000 pending, 3000 passes and 3000.01
        // is refused.
        if (amount > studentFees.getPendingAmount())
            return ApplicationResponse.error("Amount exceeds pending amount");

        // How the stored amounts change is left to StudentFees.updateAfterPayment; the history row
        // below records the requested amount and the current time.
        studentFees.updateAfterPayment(amount);
        studentFeesRepo.save(studentFees);

        StudentPaymentHistory history = StudentPaymentHistory.builder()
                .studentFees(studentFees)
                .paymentDate(LocalDateTime.now())
                .student(studentFees.getStudent())
                .paidAmount(amount)
                .paymentMethod(method)
                .remarks(remarks)
                .build();

        StudentPaymentHistory savedHistory = historyRepo.save(history);
        return ApplicationResponse.success("Payment successful", savedHistory);
    }

    // Step 4: Get pending fees
    public ApplicationResponse<PendingFeesResponse> getPendingFees(Long studentId, Long academicYearId) {
        Optional<StudentFees> optionalSF = studentFeesRepo
                .findByStudentIdAndFeesInformation_AcademicYear_Id(studentId, academicYearId);

        // Case 1: Student exists but no fees yet assigned
        if (optionalSF.isEmpty()) {
            // With no record for this year, the answer is computed from the class's fee structures
            // and nothing is persisted, so paid is always 0.0 on this path.
            Student student = studentRepo.findById(studentId)
                    .orElseThrow(() -> new RuntimeException("Student not found"));

            List<FeesInformation> feesInfos = feesInfoRepo.findByClassEntities_IdAndAcademicYear_Id(
                    student.getStandard(), // since Student has "standard" field for class
                    academicYearId
            );

            if (feesInfos.isEmpty()) {
                return ApplicationResponse.error("No fees data available for this class in the selected academic year.");
            }

            // The class's fee structures for the year together make the amount due.
            Double total = feesInfos.stream().mapToDouble(FeesInformation::getTotal).sum();

            PendingFeesResponse response = PendingFeesResponse.builder()
                    .studentId(student.getId())
                    .studentName(student.getFirstName())
                    .totalAmount(total)
                    .paidAmount(0.0)
                    .pendingAmount(total)
                    .build();

            return ApplicationResponse.success("Pending fees fetched successfully", response);
        }

        // Case 2: StudentFees already exists
        StudentFees sf = optionalSF.get();
        // With a record, the stored amounts are returned as they stand, reflecting payments
        // applied through payFees.
        PendingFeesResponse response = PendingFeesResponse.builder()
                .studentId(sf.getStudent().getId())
                .studentName(sf.getStudent().getFirstName())
                .totalAmount(sf.getTotalAmount())
                .paidAmount(sf.getPaidAmount())
                .pendingAmount(sf.getPendingAmount())
                .build();

        return ApplicationResponse.success("Pending fees fetched successfully", response);
    }

    // Step 5: View history
    public ApplicationResponse<List<StudentPaymentHistory>> getHistory(Long studentId) {
        // Returns the student's payments across all academic years; a student with none gets a
        // success response with an empty list.
        List<StudentPaymentHistory> list = historyRepo.findByStudentId(studentId);
        return ApplicationResponse.success("Payment history fetched", list);
    }

}
