package com.solledex.NambaSchool.teacher;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Request body carrying several teachers in one call.
 */
@Data
@Builder
public class BulkTeacherRequest {
    private List<TeacherDto> teachers;
}
