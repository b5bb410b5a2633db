/*
 * Exposes teacher operations as HTTP endpoints under /api/teacher, each handler passing request
 * data straight to TeacherService and returning the ApplicationResponse that the service builds.
 * Most handlers wrap the call in a try/catch that turns any exception into an error response whose
 * text is a fixed prefix followed by the exception message. The optional Authorization header is
 * forwarded to the service only by the save and bulk-upload handlers; the others declare it but do
 * not pass it on.
 */
package com.solledex.NambaSchool.teacher;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/teacher")

public class TeacherController {

    /**
     * Field-injected by Spring; the controller holds no other state, so every request goes through
     * this one shared service instance.
     */
    @Autowired
    private TeacherService teacherService;

    /**
     * The JSON body is bound to TeacherDto, and the token, which is null when the header is
     * absent, is handed to the service alongside it.
     */
    @PostMapping("/save")
    public ApplicationResponse<TeacherModel> saveteacher(@RequestBody TeacherDto teacherDto,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.saveteacher(teacherDto, token);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save teacher" + e.getMessage());
        }
    }

    /**
     * Expects a JSON wrapper object whose teachers list is unpacked with getTeachers() before the
     * service sees it; the wildcard return type leaves the payload shape to the service.
     */
    @PostMapping("/bulk-upload")
    public ApplicationResponse<?> bulkSaveteacher(@RequestBody BulkTeacherRequest request,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.bulkSaveteacher(request.getTeachers(), token);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save teacher" + e.getMessage());
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<TeacherDto>> getAll(@RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.getAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while get all teacher" + e.getMessage());
        }
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<TeacherDto> findByTeacherId(@RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.findByTeacherId(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save teacher" + e.getMessage());
        }
    }

    /**
     * The id comes from the query string, for example DELETE /api/teacher/delete?id=5; Spring
     * rejects the request before this method runs if id is missing.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<TeacherModel> deleteByTeacherId(@RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.deleteByTeacherId(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save teacher" + e.getMessage());
        }
    }

    /**
     * Takes the new values in the body and the target id in the query string separately; both go
     * to the service, which decides how they combine.
     */
    @PostMapping("/update")
    public ApplicationResponse<TeacherModel> updateTeacherById(@RequestBody TeacherDto teacherDto,
            @RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.updateTeacherById(teacherDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save teacher" + e.getMessage());
        }
    }

    @GetMapping("/findbyclassid")
    public ApplicationResponse<List<TeacherDto>> getTeachersByClassId(@RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.findByClassId(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save teacher" + e.getMessage());
        }
    }

    @GetMapping("/findbysubjectidandclassid")
    public ApplicationResponse<List<TeacherDto>> findBySubjectIdAndclassId(@RequestParam Long subjectId,
            @RequestParam Long classId,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.findBySubjectIdAndclassId(subjectId, classId);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findBySubjectIdAndclassId" + e.getMessage());
        }
    }

    /**
     * Unlike the other handlers, this one has no Authorization header parameter and no try/catch,
     * so a service exception propagates out of the controller instead of becoming an
     * ApplicationResponse error.
     */
    @GetMapping("/dashboard")
    public ApplicationResponse<?> getDashboard(@RequestParam Long teacherId) {
        return teacherService.getTeacherDashboard(teacherId);
    }

    @PostMapping("/resend-password")
    public ApplicationResponse<?> resendPassword(@RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return teacherService.resendPassword(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while resending password: " + e.getMessage());
        }
    }
}
