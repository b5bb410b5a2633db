/*
 * Implements the timetable operations on top of StudentTimeTableDao, converting between
 * StudentTimeTableDto and the StudentTimeTable entity. Incoming DTOs are copied onto entities,
 * findById turns the stored entity back into a DTO, and create, findAll and updateById return
 * entities directly. Every public method wraps its work in a try block and turns any exception
 * into an error response carrying the exception's message. The injected DAO is the only shared
 * state.
 */
package com.solledex.NambaSchool.studentTimeTabe;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class StudentTimeTableServiceImpl implements StudentTimeTableService {

    private final StudentTimeTableDao studentTimeTableDao;

    @Override
    public ApplicationResponse<StudentTimeTable> createStudentTimeTable(StudentTimeTableDto studentTimeTableDto) {
        try {
            // A null DTO makes the mapping throw a NullPointerException, which the catch below
            // reports as an error response.
            StudentTimeTable studentTimeTable = mapRequestToEntity(studentTimeTableDto);

            StudentTimeTable saveStudentTimeTable = studentTimeTableDao.createStudentTimeTable(studentTimeTable);
            return ApplicationResponse.success("Successfully createStudentTimeTable", saveStudentTimeTable);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createStudentTimeTable" + e.getMessage());
        }
    }

    /**
     * Copies both times and all six day entries into a new entity but leaves id unset, so any id
     * the client puts in the DTO is ignored on create.
     */
    private StudentTimeTable mapRequestToEntity(StudentTimeTableDto studentTimeTableDto) {

        return StudentTimeTable.builder()
                .time(studentTimeTableDto.getTime())
                .endtime(studentTimeTableDto.getEndtime())
                .monday(studentTimeTableDto.getMonday())
                .tuesday(studentTimeTableDto.getTuesday())
                .wednesday(studentTimeTableDto.getWednesday())
                .thursday(studentTimeTableDto.getThursday())
                .friday(studentTimeTableDto.getFriday())
                .saturday(studentTimeTableDto.getSaturday())
                .build();
    }

    @Override
    public ApplicationResponse<List<StudentTimeTable>> findAll() {
        try {
            List<StudentTimeTable> list = studentTimeTableDao.findAll();
            // An empty table is reported as an error response rather than as a success with an
            // empty list, so callers see "not found" when there are no rows.
            if (list.isEmpty()) {
                return ApplicationResponse.error("StudentTimeTable is not found");
            }
            return ApplicationResponse.success("Successfully findAll StudentTimeTable", list);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createStudentTimeTable" + e.getMessage());
        }
    }

    /**
     * Returns a DTO instead of the entity, which is why the payload type is a wildcard; an unknown
     * id gives an error response, not an exception.
     */
    @Override
    public ApplicationResponse<?> findById(Long id) {
        try {
            Optional<StudentTimeTable> optional = studentTimeTableDao.findById(id);
            if (optional.isPresent()) {
                StudentTimeTableDto studentTimeTableDto = mapToEntityDto(optional.get());
                return ApplicationResponse.success("Successfully find by StudentTimeTable", studentTimeTableDto);
            }
            return ApplicationResponse.error("StudentTimeTable is not found");

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findById StudentTimeTable" + e.getMessage());
        }
    }

    /**
     * Mirrors mapRequestToEntity in reverse but also copies id, so the caller can tell which
     * stored record it received.
     */
    private StudentTimeTableDto mapToEntityDto(StudentTimeTable studentTimeTable) {
        return StudentTimeTableDto.builder()
                .id(studentTimeTable.getId())
                .time(studentTimeTable.getTime())
                .endtime(studentTimeTable.getEndtime())
                .monday(studentTimeTable.getMonday())
                .tuesday(studentTimeTable.getTuesday())
                .wednesday(studentTimeTable.getWednesday())
                .thursday(studentTimeTable.getThursday())
                .friday(studentTimeTable.getFriday())
                .saturday(studentTimeTable.getSaturday())
                .build();
    }

    @Override
    public ApplicationResponse<StudentTimeTable> updateById(Long id, StudentTimeTableDto studentTimeTableDto) {
        try {
            Optional<StudentTimeTable> optional = studentTimeTableDao.findById(id);

            // When the id is absent, get() throws NoSuchElementException, and the catch turns it
            // into an error response carrying that exception's message.
            StudentTimeTable studentTimeTable = optional.get();
            // Copy the non-null request fields onto the entity
            updateRequestFromEntity(studentTimeTable, studentTimeTableDto);

            // The modified entity keeps its original id and is passed back to the DAO's create
            // call, whose return value becomes the response payload.
            StudentTimeTable saveStudentTimeTable = studentTimeTableDao.createStudentTimeTable(studentTimeTable);
            return ApplicationResponse.success("Successfully update by StudentTimeTable", saveStudentTimeTable);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while updateById StudentTimeTable" + e.getMessage());
        }
    }

    /**
     * A null DTO field means "leave unchanged", so an update cannot set a field back to null. For
     * example, a DTO with only monday set to "Maths" changes monday and leaves time, endtime and
     * the other five days as they were. The DTO's id is never copied.
     */
    private void updateRequestFromEntity(StudentTimeTable studentTimeTable, StudentTimeTableDto studentTimeTableDto) {
        if (studentTimeTableDto.getTime() != null) {
            studentTimeTable.setTime(studentTimeTableDto.getTime());
        }
        if (studentTimeTableDto.getMonday() != null) {
            studentTimeTable.setMonday(studentTimeTableDto.getMonday());
        }
        if (studentTimeTableDto.getTuesday() != null) {
            studentTimeTable.setTuesday(studentTimeTableDto.getTuesday());
        }
        if (studentTimeTableDto.getWednesday() != null) {
            studentTimeTable.setWednesday(studentTimeTableDto.getWednesday());
        }
        if (studentTimeTableDto.getThursday() != null) {
            studentTimeTable.setThursday(studentTimeTableDto.getThursday());
        }
        if (studentTimeTableDto.getFriday() != null) {
            studentTimeTable.setFriday(studentTimeTableDto.getFriday());
        }
        if (studentTimeTableDto.getSaturday() != null) {
            studentTimeTable.setSaturday(studentTimeTableDto.getSaturday());
        }
        if (studentTimeTableDto.getEndtime() != null) {
            studentTimeTable.setEndtime(studentTimeTableDto.getEndtime());
        }
    }


    @Override
    public ApplicationResponse<StudentTimeTable> deleteById(Long id) {

        try {
            Optional<StudentTimeTable> existStudentTimeTable = studentTimeTableDao.findById(id);

            // Checking existence first returns a not-found error for an unknown id before the DAO
            // delete is reached.
            if (existStudentTimeTable.isEmpty()) {
                return ApplicationResponse.error("StudentTimeTable id is not found");
            }
            studentTimeTableDao.deleteById(id);
            // The success response carries a null payload because the deleted record is no longer
            // there to return.
            return ApplicationResponse.success("Successfully deleteById StudentTimeTable", null);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while deleteById StudentTimeTable" + e.getMessage());
        }
    }


}
