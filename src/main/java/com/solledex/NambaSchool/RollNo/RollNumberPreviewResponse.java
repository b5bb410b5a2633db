/*
 * One preview row that pairs a student with a position and the roll number proposed for that
 * position, with Lombok accessors, constructors and a builder.
 */
package com.solledex.NambaSchool.RollNo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder

public class RollNumberPreviewResponse {

    private Long studentId;

    private String studentName;

    private Integer position;

    private String previewRollNumber;

}
