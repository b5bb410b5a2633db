/*
 * Exposes teacher create, list, lookup, delete and update under /api/teacher, delegating each to
 * TeacherService and returning an ApplicationResponse. Save, list and update wrap the service's
 * TeacherModel or list here. Lookup and delete return whatever response the service builds. Every
 * handler catches any exception and answers with an "Error" status, a fixed message and a null
 * payload, so the cause's details never reach the client.
 */
package com.solledex.NambaSchool.teacherRegister;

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
@RequestMapping("/api/teacher")
public class TeacherController {
    @Autowired
    private TeacherService teacherService;


    @PostMapping("/save")
    public ApplicationResponse<TeacherModel> saveteacher(@RequestBody TeacherDto request) {
        try {
            TeacherModel model = teacherService.saveteacher(request);
            return new ApplicationResponse<>("Success", "Student create success fully", model);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while save teacher", null);

        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<TeacherModel>> getAll() {
        try {
            List<TeacherModel> list = teacherService.getAll();
            // As in the timetable list, the status and message are null and only the list is
            // filled in.
            return new ApplicationResponse<>(null, null, list);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while get all teacher", null);

        }
    }


    @GetMapping("/findbyid")
    public ApplicationResponse<Optional<TeacherModel>> findByTeacherId(@RequestParam Long teacherId) {
        try {
            return teacherService.findByTeacherId(teacherId);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while find by teacher id", null);

        }
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<TeacherModel> deleteByTeacherId(@RequestParam Long teacherId) {
        try {
            // The service builds the response itself, so this handler adds only the catch-all
            // Error case.
            return teacherService.deleteByTeacherId(teacherId);
        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while delete by teacher id", null);

        }

    }

    @PostMapping("/update")
    public ApplicationResponse<TeacherModel> updateTeacherById(@RequestBody TeacherDto request, @RequestParam Long teacherId) {
        try {
            TeacherModel model = teacherService.updateTeacherById(request, teacherId);
            return new ApplicationResponse<>("Success", "Student create success fully", model);

        } catch (Exception e) {
            return new ApplicationResponse<>("Error", "An error occurred while save teacher", null);

        }

    }
}
