/*
 * Converts between FeesCategory and FeesCategoryDto, for building new entities, filling responses
 * and applying partial updates.
 */
package com.solledex.NambaSchool.feesTemplate;

import org.springframework.stereotype.Component;

@Component
public class FeesCategoryMapper {

    /**
     * Copies only the amount. The caller must set feesHeaders and feesInformation before saving,
     * because both foreign-key columns are non-null.
     */
    public FeesCategory mapRequestFromEntity(FeesCategoryDto feesTemplateDto) {
        return FeesCategory.builder()
                .amount(feesTemplateDto.getAmount())
                .build();
    }

    /**
     * categoryId, feesInformationId and feesInformation stay null in the result.
     */
    public FeesCategoryDto mapEntityToDto(FeesCategory feesTemplate) {
        return FeesCategoryDto.builder()
                .id(feesTemplate.getId())
                .feesHeaders(feesTemplate.getFeesHeaders())
                .amount(feesTemplate.getAmount())
                .build();
    }

    /**
     * Partial update: a null field in the DTO keeps the existing value, so an amount cannot be
     * cleared, and categoryId is ignored here.
     */
    public void updateRequestFromEntity(FeesCategory feesTemplate, FeesCategoryDto feesTemplateDto) {
        if (feesTemplateDto.getFeesHeaders() != null) {
            feesTemplate.setFeesHeaders(feesTemplateDto.getFeesHeaders());
        }
        if (feesTemplateDto.getAmount() != null) {
            feesTemplate.setAmount(feesTemplateDto.getAmount());
        }
    }
}
