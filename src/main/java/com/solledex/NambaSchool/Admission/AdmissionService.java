/*
 * Declares the admission operations, each returning its result wrapped in ApplicationResponse:
 * single and batch creation recorded with a creator, listing all, lookup, deletion and update by
 * id, and listing by class.
 */
package com.solledex.NambaSchool.Admission;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface AdmissionService {


    ApplicationResponse<Admission> saveAdmission(AdmissionDto admissionDto ,String createdBy );

    ApplicationResponse<List<AdmissionDto>> getAllAdmissions(); 
    
    ApplicationResponse<AdmissionDto> findByAdmissionId(Long admissionId);

    ApplicationResponse<Admission> deleteByAdmissionId(Long admissionId);

    ApplicationResponse<Admission> updateByAdmissionId(AdmissionDto admissionDto, Long admissionId);

    ApplicationResponse<List<AdmissionDto>> findAdmissionsByClassId(Long classId);

    ApplicationResponse<?> saveAdmissions(List<AdmissionDto> admissionDtos,String createdBy);


}
