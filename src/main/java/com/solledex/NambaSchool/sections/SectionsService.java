/*
 * Section operations that return ApplicationResponse wrappers; the implementation reports failures
 * as error responses instead of throwing them.
 */
package com.solledex.NambaSchool.sections;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface SectionsService {
    ApplicationResponse<SectionsDto> findById(Long id);

    ApplicationResponse<Sections> deleteById(Long id);

    ApplicationResponse<List<Sections>> createSection(SectionRequest sectionRequest);

    ApplicationResponse<List<SectionsDto>> findAll();

    ApplicationResponse<Sections> updateById( SectionsDto sectionsDto, Long id);

}
