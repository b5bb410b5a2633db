/*
 * Carries one exam setup: the exam list it belongs to, the classes it covers, the subjects with
 * their mark splitups, and the grade bands. Lombok @Data generates getters, setters, equals,
 * hashCode and toString for the outer class and for each nested class.
 */
package com.solledex.NambaSchool.ExamSetUp;

import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;
import com.solledex.NambaSchool.ExamList.ExamsListDto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class ExamSetupRequestDTO {
    private Long id;
    private Long examlistid;
    private ExamsListDto examsListDto;
    private List<ClassEntityDto> classEntityDtos;
    /**
     * Classes appear both as full DTOs and as bare ids, and nothing in this class keeps the two
     * lists in step.
     */
    private List<Long> classIds;
    private List<ExamSubjectDTO> subjects;
    private List<GradeSetupDTO> gradeSetups;
    private Integer completionPercentage;

    @Data
    public static class ExamSubjectDTO {
        private Long id;
        private Long subjectId;
        private String subjectName;
        private String subjectCode;
        private Integer totalMarks;
        private Integer passMarks;
        /**
         * Splitups sit under a subject, so each subject carries its own set of mark parts.
         */
        private List<MarkSplitupDTO> splitups;
    }

    @Data
    public static class MarkSplitupDTO {
        private Long id;
        private String type;
        private Integer maxMarks;
        private Integer passMarks;
    }

    @Data
    public static class GradeSetupDTO {
        private Long id;
        private String grade;
        /**
         * The bounds are BigDecimal, so a band can start or end on a fractional mark such as 89.5.
         */
        private BigDecimal minMarks;
        private BigDecimal maxMarks;
    }
}
