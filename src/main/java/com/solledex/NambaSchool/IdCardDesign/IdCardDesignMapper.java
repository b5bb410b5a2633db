/*
 * Converts between the design DTO and its entity. On the way in, the structured fields (field
 * blocks, positions, styles, hidden elements) are serialized to JSON strings with the injected
 * Jackson mapper. On the way out, they are parsed back. Scalar fields are copied directly in both
 * directions, and any failure is rethrown as an unchecked exception.
 */
package com.solledex.NambaSchool.IdCardDesign;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IdCardDesignMapper {

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * A null structured field stays null in the entity instead of becoming the JSON text null. A
     * null dto fails inside the try and surfaces as the same conversion error.
     */
    public IdCardDesign toEntity(IdCardDesignDto dto) {
        try {
            return IdCardDesign.builder()
                    .id(dto.getId())
                    .schoolId(dto.getSchoolId())
                    .templateId(dto.getTemplateId())
                    .primaryColor(dto.getPrimaryColor())
                    .signatureLabel(dto.getSignatureLabel())
                    .fieldBlocks(dto.getFieldBlocks() != null ? objectMapper.writeValueAsString(dto.getFieldBlocks()) : null)
                    .positions(dto.getPositions() != null ? objectMapper.writeValueAsString(dto.getPositions()) : null)
                    .styles(dto.getStyles() != null ? objectMapper.writeValueAsString(dto.getStyles()) : null)
                    .hiddenElements(dto.getHiddenElements() != null ? objectMapper.writeValueAsString(dto.getHiddenElements()) : null)
                    .build();
        } catch (Exception e) {
            // Wraps Jackson's checked exceptions, and any other failure in the builder chain, so
            // callers need not declare them; only the message text is carried over.
            throw new RuntimeException("JSON conversion error: " + e.getMessage());
        }
    }

    public IdCardDesignDto toDto(IdCardDesign entity) {
        try {
            IdCardDesignDto dto = new IdCardDesignDto();
            dto.setId(entity.getId());
            dto.setSchoolId(entity.getSchoolId());
            dto.setTemplateId(entity.getTemplateId());
            dto.setPrimaryColor(entity.getPrimaryColor());
            dto.setSignatureLabel(entity.getSignatureLabel());

            // Blank text and the literal string null both count as absent, so a stored "  " or
            // "null" leaves the DTO field null instead of failing to parse.
            if (entity.getFieldBlocks() != null && !entity.getFieldBlocks().trim().isEmpty() && !entity.getFieldBlocks().equals("null")) {
                dto.setFieldBlocks(objectMapper.readValue(entity.getFieldBlocks(), Object.class));
            }
            if (entity.getPositions() != null && !entity.getPositions().trim().isEmpty() && !entity.getPositions().equals("null")) {
                dto.setPositions(objectMapper.readValue(entity.getPositions(), Positions.class));
            }
            if (entity.getStyles() != null && !entity.getStyles().trim().isEmpty() && !entity.getStyles().equals("null")) {
                dto.setStyles(objectMapper.readValue(entity.getStyles(), Styles.class));
            }
            if (entity.getHiddenElements() != null && !entity.getHiddenElements().trim().isEmpty() && !entity.getHiddenElements().equals("null")) {
                // Read with a raw List type, so the elements take whatever types the JSON holds
                // and are not checked as strings.
                dto.setHiddenElements(objectMapper.readValue(entity.getHiddenElements(), List.class));
            }

            return dto;
        } catch (Exception e) {
            // A malformed stored string only surfaces here, at read time, as a runtime error.
            throw new RuntimeException("JSON parse error: " + e.getMessage());
        }
    }
}
