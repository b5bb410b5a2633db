/*
 * Lombok data holder wrapping a list of TeacherDto entries; it can be built, or constructed empty
 * or with all arguments.
 */
package com.solledex.NambaSchool.teacher;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BulkTeacherRequest {
    private List<TeacherDto> teachers;
}
