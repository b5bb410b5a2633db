/*
 * Holds the inputs for marking attendance from a QR scan as a Lombok bean, with generated setters,
 * getters, equals, toString, builder and constructors.
 */
package com.solledex.NambaSchool.attendance;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class StudentQrAttendanceRequest {

    private Long studentId;

    private String qrData;

    private Long academicClassAssignmentId;

    private LocalDate date;

    private String session;

    private Long markedBy;
}
