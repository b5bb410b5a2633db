/*
 * Exposes timetable create, list, lookup, delete and update over HTTP under /api/timetable, with
 * each handler delegating to TimeTableService and returning an ApplicationResponse. Save, list and
 * update build the wrapper here from the entity the service returns. Lookup and delete pass back
 * the wrapper the service has already built. Each handler catches any exception from the service
 * and returns an "Error" response with a null payload, so failures reach the client as a normal
 * response body rather than as a thrown exception.
 */
package com.solledex.NambaSchool.schoolTimeTable;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/timetable")
public class TimeTableController {

    @Autowired
    private TimeTableService timeTableService;

    @PostMapping("/save")
    public ApplicationResponse<TimeTable> saveTimeTable(@RequestBody TimeTableDto dto) {
        // Catching Exception here drops the service's RuntimeException message; the client sees
        // only the fixed text in the catch.
        try {
            TimeTable table = timeTableService.saveTimeTable(dto);
            return new ApplicationResponse<>("Success", "time table create successfully", table);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while save timetable", null);
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<TimeTable>> getAllTimeTable() {
        try {
            List<TimeTable> list = timeTableService.getAllTimeTable();
            // The list response has a null status and message; only the payload is set.
            return new ApplicationResponse<>(null, null, list);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred whileget all timetable", null);
        }
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<Optional<TimeTable>> findByTimeTableId(@RequestParam Long id) {
        try {
            // The service already returns an Error response with an empty Optional when the id is
            // absent, so this catch only handles failures raised during the lookup itself.
            return timeTableService.findByTimeTableId(id);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while find by timetable id", null);

        }
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<TimeTable> deleteBytimeTableId(@RequestParam Long id) {
        try {
            return timeTableService.deleteBytimeTableId(id);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while delete by timetable id", null);

        }
    }

    @PostMapping("/update")
    public ApplicationResponse<TimeTable> updateByTimetableId(@RequestBody TimeTableDto dto, @RequestParam Long id) {
        try {
            TimeTable table = timeTableService.updateByTimetableId(dto, id);
            // Unlike save, a successful update returns a null status and message, leaving only the
            // updated entity.
            return new ApplicationResponse<>(null, null, table);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while update by timetable id", null);

        }
    }
}
