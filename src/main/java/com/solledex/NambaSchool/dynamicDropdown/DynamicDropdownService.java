/*
 * Declares the dropdown operations: create-or-append, exact update, delete by id, and lookups by
 * module and dropdown name, optionally narrowed to one school plus the shared school 0 entries,
 * each wrapping its result in an ApplicationResponse.
 */
package com.solledex.NambaSchool.dynamicDropdown;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface DynamicDropdownService {

    ApplicationResponse<Long> createOrUpdateDropdown(DynamicDropdownDTO requestDTO);

    ApplicationResponse<List<DynamicDropdownDTO>> getDropdownsByField(String moduleName, String dropdownName);

    ApplicationResponse<List<DynamicDropdownDTO>> getAllDropdowns();

    ApplicationResponse<String> deleteDropdown(Long id);

    // School-specific fetch, including global (0) dropdowns
    ApplicationResponse<List<DynamicDropdownDTO>> getDropdownByFieldAndSchool(String moduleName, String dropdownName,Long schoolId);
    /**
     * Unlike the other methods, returns the stored entity itself rather than a DTO.
     */
    ApplicationResponse<DynamicDropdown> updateDropdown(DynamicDropdownDTO request);

}
