package com.solledex.NambaSchool.ExamMarkEntry;

import com.solledex.NambaSchool.ExamSetUp.GradeSetup;
import com.solledex.NambaSchool.ExamSetUp.GradeSetupRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Looks up the grade band for a mark within one exam setup's grading scheme.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class GradeCalculationService {

    private final GradeSetupRepository gradeSetupRepository;

    public String calculateGrade(BigDecimal marks, Long examSetupId) {
         List<GradeSetup> grades = gradeSetupRepository.findByExamSetupId(
                examSetupId);
        // Bands are whole numbers, so the mark's whole part (rounded down) is looked up. The first band
        // whose inclusive min..max range holds it wins, so overlapping bands resolve by repository order.
        // No match or no bands returns null.
        marks = marks.setScale(0, RoundingMode.FLOOR);
        for (GradeSetup grade : grades) {
            if (marks.compareTo(grade.getMinMarks()) >= 0 &&
                    marks.compareTo(grade.getMaxMarks()) <= 0) {
                return grade.getGrade();
            }
        }
        return null;
    }
}
