/*
 * Holds a list of admission DTOs behind a plain getter and setter, storing and returning the same
 * list reference.
 */
package com.solledex.NambaSchool.Admission;

import java.util.List;

public class BulkAdmissionRequest {
    private List<AdmissionDto> admissions;

    public List<AdmissionDto> getAdmissions() {
        return admissions;
    }

    public void setAdmissions(List<AdmissionDto> admissions) {
        this.admissions = admissions;
    }
}
