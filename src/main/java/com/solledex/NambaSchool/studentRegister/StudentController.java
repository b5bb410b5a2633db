/*
 * Serves the student REST endpoints under /api/student. Each is a thin wrapper that forwards
 * request parameters to StudentService, or to StudentBulkPhotoService for zip photo uploads, and
 * returns its ApplicationResponse. Each handler catches exceptions and turns them into an
 * ApplicationResponse error carrying the exception message; the one exception is delete, which
 * rethrows DataIntegrityViolationException. Most handlers take an optional Authorization header,
 * but only save and bulk-upload pass it on to the service.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/student")
public class StudentController {
    @Autowired
    private StudentService studentService;
    @Autowired
    private StudentBulkPhotoService studentBulkPhotoService;

    /**
     * The token may be null because the header is optional, and it is forwarded unchanged to
     * saveStudent.
     */
    @PostMapping("/save")
    public ApplicationResponse<Student> saveStudent(@RequestBody StudentDto studentDto, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.saveStudent(studentDto, token);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save student" + e.getMessage());
        }
    }

    /**
     * Only the students list from the request body reaches the service, along with the token.
     */
    @PostMapping("/bulk-upload")
    public ApplicationResponse<?> bulkupload(@RequestBody BulkStudentRequest request, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.saveStudents(request.getStudents(), token);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save student" + e.getMessage());
        }
    }

    /**
     * This is a multipart upload with no Authorization header. The response is a success whenever
     * processing returns. Per-file errors, misses and updates must be read from the result's
     * counters and details, not from the response status.
     */
    @PostMapping("/bulk-photos")
    public ApplicationResponse<?> uploadBulkPhotos(
            @RequestParam("file") MultipartFile file,
            @RequestParam(value = "classId", required = false) Long classId,
            @RequestParam(value = "academicYearId", required = false) Long academicYearId) {
        try {
            BulkPhotoUploadResult result = 
                    studentBulkPhotoService.processBulkPhotos(file, classId, academicYearId);
            return ApplicationResponse.success("Bulk photos processed successfully", result);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while processing bulk photos: " + e.getMessage());
        }
    }

    /**
     * The token is read but not used, and every student is returned.
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<StudentDto>> getAllStudent(@RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.getAllStudent();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while get all student" + e.getMessage());
        }
    }

    /**
     * academicYearId is optional and is passed to the service as null when absent.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<StudentDto> findByStudentId(@RequestParam Long id, @RequestParam(required = false) Long academicYearId, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.findByStudentId(id, academicYearId);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by student id" + e.getMessage());
        }
    }

    /**
     * The student id and schoolId are both required, and the academic year is optional.
     */
    @GetMapping("/get-idcard")
    public ApplicationResponse<StudentIDDto> getStudentIdCard(@RequestParam Long id,
                                                              @RequestParam Long schoolId,
                                                              @RequestParam(required = false) Long academicYearId, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.getIdCardByStudentId(id, schoolId, academicYearId);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by student id" + e.getMessage());
        }
    }
    /**
     * The id here is a class id, not a student id.
     */
    @GetMapping("/findbyclassid")
    public ApplicationResponse<List<StudentDto>> findStudentsByClassId(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.findStudentsByClassId(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by student id" + e.getMessage());
        }
    }

    /**
     * classId is required, and academicYearId is forwarded as null when omitted.
     */
    @GetMapping("/class-performance")
    public ApplicationResponse<List<StudentPerformanceDTO>> getClassPerformance(@RequestParam Long classId, @RequestParam(required = false) Long academicYearId, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.getClassPerformance(classId, academicYearId);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while fetching class performance" + e.getMessage());
        }
    }

    /**
     * force and temp default to false when not sent, and both go to the service unchanged.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<Student> deleteByStudentId(@RequestParam Long id,
                                                          @RequestParam(value = "force", required = false, defaultValue = "false") Boolean force,
                                                          @RequestParam(value = "temp", required = false, defaultValue = "false") Boolean temp,
                                                          @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.deleteByStudentId(id, force, temp);
        } catch (DataIntegrityViolationException e) {
            throw e;
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete by student id: " + e.getMessage());
        }
    }

    /**
     * The target id comes from the query string, while the new values come from the request body.
     */
    @PostMapping("/update")
    public ApplicationResponse<Student> updateByStudentId(@RequestBody StudentDto studentDto, @RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.updateByStudentId(studentDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by student id" + e.getMessage());
        }
    }

    /**
     * Returns one student's performance, optionally limited to an academic year.
     */
    @GetMapping("/performance")
    public ApplicationResponse<StudentPerformanceDTO> getStudentPerformance(
            @RequestParam Long studentId, @RequestParam(required = false) Long academicYearId,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.getStudentPerformance(studentId, academicYearId);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while fetching student performance: " + e.getMessage());
        }
    }

    /**
     * Returns loosely typed maps whose keys are set by StudentService, so the shape of this
     * response is defined there.
     */
    @GetMapping("/performance/trajectory")
    public ApplicationResponse<List<Map<String, Object>>> getStudentTrajectory(
            @RequestParam Long studentId, @RequestParam(required = false) Long academicYearId,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.getStudentTrajectory(studentId, academicYearId);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while fetching academic trajectory: " + e.getMessage());
        }
    }

    /**
     * The homework statistics are a single map built by StudentService for the student and
     * optional year.
     */
    @GetMapping("/performance/homework-stats")
    public ApplicationResponse<Map<String, Object>> getStudentHomeworkStats(
            @RequestParam Long studentId, @RequestParam(required = false) Long academicYearId,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.getStudentHomeworkStats(studentId, academicYearId);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while fetching student homework stats: " + e.getMessage());
        }
    }

    /**
     * Only the student id is passed to the service, and the token is ignored.
     */
    @PostMapping("/resend-password")
    public ApplicationResponse<?> resendPassword(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return studentService.resendPassword(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while resending password: " + e.getMessage());
        }
    }


}
