package com.solledex.NambaSchool.studentRegister;

import java.util.List;

/**
 * Request body that wraps a list of student DTOs for bulk upload (JSON key "students").
 */
public class BulkStudentRequest {
    private List<StudentDto> students;

    public List<StudentDto> getStudents() {
        return students;
    }

    public void setStudents(List<StudentDto> students) {
        this.students = students;
    }
}
