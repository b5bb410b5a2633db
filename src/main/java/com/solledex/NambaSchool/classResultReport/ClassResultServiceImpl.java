/*
 * Implements the class-result operations over a ClassResultDao and returns every outcome as an
 * ApplicationResponse. Each public method wraps its work in try/catch, so failures come back as
 * error messages instead of escaping. Create and update share one derivation: copy the marks onto
 * the entity, sum the five subjects, divide by five for the percentage, map that to a letter
 * grade, decide pass or fail per subject, then save through the DAO's create method. Lookups
 * return entities, except findById, which converts to a DTO.
 */
package com.solledex.NambaSchool.classResultReport;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.data.crossstore.ChangeSetPersister;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ClassResultServiceImpl implements ClassResultService{
    /**
     * This is the only collaborator; it is supplied through the Lombok-generated constructor and
     * used for every read and write.
     */
    private final ClassResultDao classResultDao;
    @Override
    public ApplicationResponse<ClassResult> createClassResult(ClassResultDto classResultDto) {
        try {
            ClassResult classResult = mapRequestToEntity(classResultDto);

            // Each mark is a Long, so a null subject in the request makes unboxing throw a
            // NullPointerException here, and the catch turns it into an error response. For
            // example, 90 + 85 + 78 + 66 + 71 gives 390.
            Long marks = classResult.getTamil() + classResult.getEnglish() +
                    classResult.getMaths() + classResult.getScience() +classResult.getSocialScience();
            classResult.setTotalMarks(marks);

            // average across the five subjects
            Double percentage = marks / 5.0;
            // The division above uses 5.0, which forces floating-point division, so 391 gives 78.2
            // rather than a truncated 78.
            classResult.setPercentage(percentage);

            // The grade depends only on the average, so 78.0 falls in the range 70 to 80 and
            // yields "B".
            String grade = assignGrade(percentage);
            classResult.setGrade(grade);

            // Pass or fail is judged per subject, not from the grade: marks of 100, 100, 100, 100
            // and 34 average 86.8 and grade "A", yet the result is "Fail".
            String passOrFail = mapToPassOrFail(classResult);
            classResult.setPassORfail(passOrFail);

            // The entity returned by the DAO, not the input object, goes into the response.
            ClassResult savedClassResult = classResultDao.createClassResult(classResult);
            return ApplicationResponse.success("Successfully created Class Result", savedClassResult);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while creating Class Result: " + e.getMessage());
        }
    }

    /**
     * All five subjects must reach 35 for "Pass"; 35 itself passes, and 34 in any subject fails. A
     * null mark throws on unboxing, and the caller's catch handles it.
     */
    private String mapToPassOrFail(ClassResult classMarks) {
        if (classMarks.getTamil() >= 35 && classMarks.getEnglish() >= 35
                && classMarks.getMaths() >= 35 && classMarks.getScience() >= 35
                && classMarks.getSocialScience() >= 35) {
            return "Pass";
        } else {
            return "Fail";
        }
    }


    /**
     * Thresholds are checked from highest down, so the first bound met wins. Each bound is
     * inclusive: exactly 90.0 is "A+", 89.99 is "A", and anything below 50 is "F".
     */
    private String assignGrade(Double percentage) {
        if (percentage >= 90.0) {
            return "A+";
        } else if (percentage >= 80.0) {
            return "A";
        } else if (percentage >= 70.0) {
            return "B";
        } else if (percentage >= 60.0) {
            return "C";
        } else if (percentage >= 50.0) {
            return "D";
        } else {
            return "F";
        }
    }
    /**
     * Copies only the identifying and mark fields, so request values for id, total, percentage,
     * grade and pass/fail have no effect; the builder leaves them null until create fills in the
     * derived ones.
     */
    private ClassResult mapRequestToEntity(ClassResultDto classResultDto) {
        return ClassResult.builder()
                .studentName(classResultDto.getStudentName())
                .rollNumber(classResultDto.getRollNumber())
                .section(classResultDto.getSection())
                .studentRank(classResultDto.getStudentRank())
                .tamil(classResultDto.getTamil())
                .english(classResultDto.getEnglish())
                .maths(classResultDto.getMaths())
                .science(classResultDto.getScience())
                .socialScience(classResultDto.getSocialScience())
                .build();
    }

    @Override
    public ApplicationResponse<List<ClassResult>> findAll() {
        try {
            List<ClassResult> classResults = classResultDao.findAll();
            // An empty table is reported as an error, not as a success with an empty list.
            if (classResults.isEmpty()){
                return ApplicationResponse.error("ClassResult is not found");
            }
            return ApplicationResponse.success("Successfully find all class Result", classResults);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find all Class Result: " + e.getMessage());

        }
    }

    @Override
    public ApplicationResponse<?> findById(Long id) {
        try {
            Optional<ClassResult> optional = classResultDao.findById(id);
            if(optional.isPresent()){
                // The entity is converted to a DTO here, while the other lookups return the entity
                // itself.
                ClassResultDto classResultDto = mapToEntityDto(optional.get());
                return ApplicationResponse.success("Successfully find class result", classResultDto);
            } else{
                return ApplicationResponse.error("ClassResult is not found");
            }
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by Class Result id: " + e.getMessage());
        }
    }
    /**
     * Copies every stored field, including the derived ones, so the DTO mirrors the saved record.
     */
    private ClassResultDto mapToEntityDto(ClassResult classResult) {
        return ClassResultDto.builder()
                .id(classResult.getId())
                .studentName(classResult.getStudentName())
                .rollNumber(classResult.getRollNumber())
                .section(classResult.getSection())
                .studentRank(classResult.getStudentRank())
                .tamil(classResult.getTamil())
                .english(classResult.getEnglish())
                .maths(classResult.getMaths())
                .science(classResult.getScience())
                .socialScience(classResult.getSocialScience())
                .totalMarks(classResult.getTotalMarks())
                .percentage(classResult.getPercentage())
                .grade(classResult.getGrade())
                .passORfail(classResult.getPassORfail())
                .build();
    }

    @Override
    public ApplicationResponse<ClassResult> updateById(Long id, ClassResultDto classResultDto) {
        try {
            Optional<ClassResult> optional = classResultDao.findById(id);
            // Calling get() on an empty Optional throws NoSuchElementException, so an unknown id
            // ends in the generic catch with its error message instead of a not-found response.
            ClassResult classResult = optional.get();
            // Only non-null request fields are merged, so a partial request keeps the stored
            // values. The derived fields are then recomputed from the merged marks, so changing
            // only maths still refreshes the total, percentage, grade and pass/fail.
            updateRequestFromEntity(classResult,classResultDto);
            classResult.setTotalMarks(classResult.getTamil() + classResult.getEnglish() + classResult.getMaths()
                    + classResult.getScience() + classResult.getSocialScience());
            classResult.setPercentage(classResult.getTotalMarks() / 5.0);
            classResult.setGrade(assignGrade(classResult.getPercentage()));
            classResult.setPassORfail(mapToPassOrFail(classResult));
            // Saves the loaded entity, with its existing id, through the same DAO create method
            // used for new records.
            ClassResult saveClassResult = classResultDao.createClassResult(classResult);
            return ApplicationResponse.success("Successfully update Class Result", saveClassResult);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by Class Result id: " + e.getMessage());
        }
    }

    /**
     * A null request field means "leave unchanged", so this path cannot clear a stored field back
     * to null.
     */
    private void updateRequestFromEntity(ClassResult classResult, ClassResultDto classResultDto) {

        if (classResultDto.getStudentName() != null) {
            classResult.setStudentName(classResultDto.getStudentName());
        }
        if (classResultDto.getRollNumber() != null) {
            classResult.setRollNumber(classResultDto.getRollNumber());
        }
        if (classResultDto.getSection() != null) {
            classResult.setSection(classResultDto.getSection());
        }
        if (classResultDto.getStudentRank() != null) {
            classResult.setStudentRank(classResultDto.getStudentRank());
        }
        if (classResultDto.getStudentName() != null) {
            classResult.setStudentName(classResultDto.getStudentName());
        }
        if (classResultDto.getTamil() != null) {
            classResult.setTamil(classResultDto.getTamil());
        }
        if (classResultDto.getEnglish() != null) {
            classResult.setEnglish(classResultDto.getEnglish());
        }
        if (classResultDto.getMaths() != null) {
            classResult.setMaths(classResultDto.getMaths());
        }
        if (classResultDto.getScience() != null) {
            classResult.setScience(classResultDto.getScience());
        }
        if (classResultDto.getSocialScience() != null) {
            classResult.setSocialScience(classResultDto.getSocialScience());
        }
    }

    @Override
    public ApplicationResponse<ClassResult> deleteById(Long id) {
        try {
            Optional<ClassResult> existClassResult = classResultDao.findById(id);
            // Existence is checked first so that a missing id yields a not-found error instead of
            // reaching the DAO delete.
            if (existClassResult.isEmpty()){
                return ApplicationResponse.error("ClassResult id is not found");
            }
            classResultDao.deleteById(id);
            return ApplicationResponse.success("Successfully deleted ClassResult id", null);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete by Class Result id: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<?> findByStudentName(String studentName) {
        try {
            List<ClassResult> results = classResultDao.findByStudentName(studentName);
            // Names may repeat, so every match is returned as a list; no match at all gives an
            // error.
            if(!results.isEmpty()){
                return ApplicationResponse.success("Successfully find StudentName", results);
            }else {
                return ApplicationResponse.error("StudentName is not found");
            }
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findByStudentName in Class Result: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<?> findByRollNumber(String rollNumber) {
        try {
            // An absent roll number throws NotFoundException, a checked Spring Data exception,
            // which the first catch turns into a specific not-found message; any other failure
            // falls to the generic catch.
            ClassResult classResult = classResultDao.findByRollNumber(rollNumber).orElseThrow(() -> new ChangeSetPersister.NotFoundException());
            return ApplicationResponse.success("Successfully found RollNumber", classResult);
        } catch (ChangeSetPersister.NotFoundException e) {
            return ApplicationResponse.error("RollNumber is not found");
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findByRollNumber in Class Result: " + e.getMessage());
        }
    }
}
