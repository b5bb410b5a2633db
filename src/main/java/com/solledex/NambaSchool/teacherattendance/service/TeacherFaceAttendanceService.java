/*
 * Declares the face-attendance operations: enrolling a teacher's face profile, listing enrolled
 * profiles and teachers, deleting a profile, and recording a punch from a device.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.TeacherFaceDto;

import java.util.List;

public interface TeacherFaceAttendanceService {

    TeacherFaceDto.FaceProfileResponse enrollTeacherFace(TeacherFaceDto.EnrollRequest request, String assignedBy);

    List<TeacherFaceDto.FaceProfileResponse> getEnrolledFaces();

    List<TeacherFaceDto.FaceProfileResponse> getTeachersEnrollmentList();

    void deleteFaceProfile(Long id, String deletedBy);

    TeacherFaceDto.PunchResponse punchFaceAttendance(TeacherFaceDto.PunchRequest request, String deviceId);
}
