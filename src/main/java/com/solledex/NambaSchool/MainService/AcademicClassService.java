/*
 * Declares the create, read, update and delete operations for academic classes, each result
 * wrapped in an ApplicationResponse; create and update hand back the class id.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.MainDto.AcademicClassDTO;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface AcademicClassService {

    ApplicationResponse<Long> createAcademicClass(AcademicClassDTO academicClassDTO);

    ApplicationResponse<List<AcademicClassDTO>> findAllAcademicClasses();

    ApplicationResponse<AcademicClassDTO> findAcademicClassById(Long id);

    ApplicationResponse<String> deleteAcademicClass(Long id);

    /**
     * The target class comes from the id argument, while the DTO supplies the year, class and
     * section ids to link.
     */
    ApplicationResponse<Long> updateAcademicClass(Long id, AcademicClassDTO academicClassDTO);


}
