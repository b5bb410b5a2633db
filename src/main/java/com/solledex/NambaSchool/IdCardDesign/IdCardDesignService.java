/*
 * Declares the design operations: saving, updating, and lookups by id, template or school, each
 * wrapped in an application response, plus rendering ID card PDFs for one or many students.
 */
package com.solledex.NambaSchool.IdCardDesign;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface IdCardDesignService {
    ApplicationResponse<IdCardDesignDto> save(IdCardDesignDto dto);

    ApplicationResponse<IdCardDesignDto> update(IdCardDesignDto dto);

    ApplicationResponse<IdCardDesignDto> findById(Long id);

    ApplicationResponse<IdCardDesignDto> findByTemplate(Long schoolId, Long templateId);

    ApplicationResponse<List<IdCardDesignDto>> findAllBySchool(Long schoolId);

    /**
     * Returns bare PDF bytes instead of a wrapped response.
     */
    byte[] generatePdf(Long studentId, IdCardDesignDto designDto);

    byte[] generateBulkPdf(List<Long> studentIds, IdCardDesignDto designDto);
}
