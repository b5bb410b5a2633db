/*
 * Exposes face-recognition attendance over REST. Callers can enroll a teacher's face descriptors,
 * list enrolled descriptors and per-teacher enrollment status, punch attendance from a recognition
 * match, and remove an enrollment. Each endpoint delegates to TeacherFaceAttendanceService and
 * wraps the result in an ApplicationResponse. The three write endpoints resolve the caller's
 * username first and pass it to the service. The two read endpoints never look at the caller and
 * make no role check in this class.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.teacherattendance.dto.TeacherFaceDto;
import com.solledex.NambaSchool.teacherattendance.service.TeacherFaceAttendanceService;
import com.solledex.NambaSchool.user.UserAccount;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/teacher-face-attendance")
@RequiredArgsConstructor
@Tag(name = "Teacher Face Attendance API", description = "Endpoints for camera-based face enrollment, recognition descriptor retrieval, and face attendance punching.")
public class TeacherFaceAttendanceController {

    private final TeacherFaceAttendanceService faceAttendanceService;

    @PostMapping("/enroll")
    @Operation(summary = "Enroll Teacher Face", description = "Stores teacher facial vector descriptors and thumbnail photo.")
    public ApplicationResponse<TeacherFaceDto.FaceProfileResponse> enrollTeacherFace(
            @RequestBody TeacherFaceDto.EnrollRequest request) {
        // The acting username goes to the service with the request; it is "SYSTEM" when no
        // UserAccount is logged in.
        String currentUsername = getCurrentUsername();
        TeacherFaceDto.FaceProfileResponse response = faceAttendanceService.enrollTeacherFace(request, currentUsername);
        return ApplicationResponse.success("Teacher face enrolled successfully", response);
    }

    @GetMapping("/enrolled-descriptors")
    @Operation(summary = "Get Enrolled Descriptors", description = "Fetches all active teacher face descriptors for the camera recognition kiosk.")
    public ApplicationResponse<List<TeacherFaceDto.FaceProfileResponse>> getEnrolledDescriptors() {
        // Returns the service's full list with no caller check here.
        List<TeacherFaceDto.FaceProfileResponse> response = faceAttendanceService.getEnrolledFaces();
        return ApplicationResponse.success("Enrolled teacher face descriptors fetched", response);
    }

    @GetMapping("/teachers-status")
    @Operation(summary = "Get Teacher Enrollment Status List", description = "Fetches all teachers with their enrollment status.")
    public ApplicationResponse<List<TeacherFaceDto.FaceProfileResponse>> getTeachersStatus() {
        List<TeacherFaceDto.FaceProfileResponse> response = faceAttendanceService.getTeachersEnrollmentList();
        return ApplicationResponse.success("Teachers enrollment status fetched", response);
    }

    @PostMapping("/punch")
    @Operation(summary = "Face Attendance Punch", description = "Punches attendance via camera face recognition match.")
    public ApplicationResponse<TeacherFaceDto.PunchResponse> punchAttendance(
            @RequestBody TeacherFaceDto.PunchRequest request) {
        String currentUsername = getCurrentUsername();
        TeacherFaceDto.PunchResponse response = faceAttendanceService.punchFaceAttendance(request, currentUsername);
        // The envelope message is taken from the service's response, so its wording is whatever
        // the service set for this punch.
        return ApplicationResponse.success(response.getMessage(), response);
    }

    @DeleteMapping("/profile/{teacherId}")
    @Operation(summary = "Delete Face Profile", description = "Deletes/deactivates face enrollment for a teacher.")
    public ApplicationResponse<String> deleteFaceProfile(@PathVariable("teacherId") Long teacherId) {
        String currentUsername = getCurrentUsername();
        faceAttendanceService.deleteFaceProfile(teacherId, currentUsername);
        // Data is null; the message alone reports the outcome.
        return ApplicationResponse.success("Face profile deleted successfully", null);
    }

    /**
     * Never throws. It falls back to "SYSTEM" in three cases: there is no authentication, the
     * principal is not a UserAccount (for example Spring Security's anonymous principal, which is
     * a plain string), or reading the context fails for any reason.
     */
    private String getCurrentUsername() {
        try {
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            if (auth == null || !(auth.getPrincipal() instanceof UserAccount)) {
                return "SYSTEM";
            }
            return ((UserAccount) auth.getPrincipal()).getUsername();
        } catch (Exception e) {
            return "SYSTEM";
        }
    }
}
