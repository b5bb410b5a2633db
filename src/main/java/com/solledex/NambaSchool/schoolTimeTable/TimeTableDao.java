/*
 * Thin persistence layer that forwards each timetable operation to the Spring Data repository, so
 * the service never calls JPA directly.
 */
package com.solledex.NambaSchool.schoolTimeTable;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class TimeTableDao {
    @Autowired
    private TimeTableRepository timeTableRepository;


    public TimeTable saveTimeTable(TimeTable table) {
        return timeTableRepository.save(table);
    }

    public List<TimeTable> getAllTimeTable() {
        return timeTableRepository.findAll();
    }

    public Optional<TimeTable> findByTimeTableId(Long id) {
        return timeTableRepository.findById(id);
    }

    public void deleteBytimeTableId(Long id) {
        timeTableRepository.deleteById(id);
    }

    /**
     * This makes the same save call as saveTimeTable; because the entity passed in was loaded with
     * its id, save merges into the existing row instead of inserting a new one.
     */
    public TimeTable updateByTimetableId(TimeTable table) {
        return timeTableRepository.save(table);
    }
}
