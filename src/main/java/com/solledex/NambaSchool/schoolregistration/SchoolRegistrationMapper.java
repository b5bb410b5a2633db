/*
 * Converts between the registration DTO and the SchoolRegistration entity in three ways: building
 * a new entity from a request, building a DTO from a stored entity, and patching an existing
 * entity in place. Creation and patching copy the same set of request fields. Only the
 * entity-to-DTO direction carries id, approval status and description, so none of these is taken
 * from client input here. singleSessionEnabled is treated as true whenever it is null when either
 * object is built.
 */
package com.solledex.NambaSchool.schoolregistration;

import org.springframework.stereotype.Component;

/**
 * Mapper class for SchoolRegistration entity and DTOs
 * Handles conversion between different data representations
 */
@Component
public class SchoolRegistrationMapper {

    /**
     * Builds a fresh entity for creation. Each listed field is copied as it is, nulls included, so
     * an absent field reaches the builder as null; only singleSessionEnabled gets a fallback,
     * true.
     */
    public SchoolRegistration mapRequestToEntity(SchoolRegistrationDto request) {
        // id, approvalStatus and description are never passed to this builder, so they keep
        // whatever value the builder gives unset fields.
        return SchoolRegistration.builder()
            .schoolName(request.getSchoolName())
            .schoolType(request.getSchoolType())
            .district(request.getDistrict())
            .streetAddress(request.getStreetAddress())
            .city(request.getCity())
            .area(request.getArea())
            .state(request.getState())
            .country(request.getCountry())
            .postalCode(request.getPostalCode())
            .phoneNumber(request.getPhoneNumber())
            .emailAddress(request.getEmailAddress())
            .website(request.getWebsite())
            .primaryBoard(request.getPrimaryBoard())
            .secondaryBoard(request.getSecondaryBoard())
            .isGovernmentRegistered(request.getIsGovernmentRegistered())
            .registrationNumber(request.getRegistrationNumber())
            .governmentApprovalNumber(request.getGovernmentApprovalNumber())
            .issuingAuthority(request.getIssuingAuthority())
            .approvalDate(request.getApprovalDate())
            .hasGSTCertificate(request.getHasGSTCertificate())
            .gstNumber(request.getGstNumber())
            .gstIssueDate(request.getGstIssueDate())
            .principalName(request.getPrincipalName())
            .principalContactPhone(request.getPrincipalContactPhone())
            .principalContactEmail(request.getPrincipalContactEmail())
            .schoolManagementType(request.getSchoolManagementType())
            .governmentRegistrationDocument(request.getGovernmentRegistrationDocument())
            .gstDocument(request.getGstDocument())
            .accreditationDocument(request.getAccreditationDocument())
            .legalDocuments(request.getLegalDocuments())
            .termsAgreed(request.getTermsAgreed())
            .confirmAgreed(request.getConfirmAgreed())
            .singleSessionEnabled(request.getSingleSessionEnabled() != null ? request.getSingleSessionEnabled() : true)
            .build();
    }

    /**
     * Builds the outgoing view of a stored school. It adds id, approvalStatus and description,
     * which the request-side mappings never copy. It reports a null singleSessionEnabled as true,
     * matching the fallback used on creation.
     */
    public SchoolRegistrationDto mapEntityToDto(SchoolRegistration school) {
        // The document fields are copied as values; nothing here loads or changes their content.
        return SchoolRegistrationDto.builder()
            .id(school.getId())
            .schoolName(school.getSchoolName())
            .district(school.getDistrict())
            .schoolType(school.getSchoolType())
            .streetAddress(school.getStreetAddress())
            .city(school.getCity())
            .state(school.getState())
            .area(school.getArea())
            .country(school.getCountry())
            .postalCode(school.getPostalCode())
            .phoneNumber(school.getPhoneNumber())
            .emailAddress(school.getEmailAddress())
            .website(school.getWebsite())
            .primaryBoard(school.getPrimaryBoard())
            .secondaryBoard(school.getSecondaryBoard())
            .isGovernmentRegistered(school.getIsGovernmentRegistered())
            .registrationNumber(school.getRegistrationNumber())
            .governmentApprovalNumber(school.getGovernmentApprovalNumber())
            .issuingAuthority(school.getIssuingAuthority())
            .approvalDate(school.getApprovalDate())
            .hasGSTCertificate(school.getHasGSTCertificate())
            .gstNumber(school.getGstNumber())
            .gstIssueDate(school.getGstIssueDate())
            .principalName(school.getPrincipalName())
            .principalContactPhone(school.getPrincipalContactPhone())
            .principalContactEmail(school.getPrincipalContactEmail())
            .schoolManagementType(school.getSchoolManagementType())
            .governmentRegistrationDocument(school.getGovernmentRegistrationDocument())
            .gstDocument(school.getGstDocument())
            .accreditationDocument(school.getAccreditationDocument())
            .legalDocuments(school.getLegalDocuments())
            .termsAgreed(school.getTermsAgreed())
            .confirmAgreed(school.getConfirmAgreed())
            .approvalStatus(school.getApprovalStatus())
            .description(school.getDescription())
            .singleSessionEnabled(school.getSingleSessionEnabled() != null ? school.getSingleSessionEnabled() : true)
            .build();
    }

    /**
     * Applies a partial update in place: each request field overwrites the entity only when it is
     * non-null. A request that carries only a city therefore changes only the city. No field can
     * be cleared to null through this method, while an empty string still overwrites. Nothing is
     * saved here, so the caller must persist the entity.
     */
    public void updateEntityFromRequest(SchoolRegistration school, SchoolRegistrationDto request) {
        // id, approvalStatus and description are not in this list, so a patch request cannot
        // change them.
        if (request.getSchoolName() != null) school.setSchoolName(request.getSchoolName());
        if (request.getSchoolType() != null) school.setSchoolType(request.getSchoolType());
        if (request.getStreetAddress() != null) school.setStreetAddress(request.getStreetAddress());
        if (request.getCity() != null) school.setCity(request.getCity());
        if (request.getState() != null) school.setState(request.getState());
        if (request.getCountry() != null) school.setCountry(request.getCountry());
        if (request.getArea() != null) school.setArea(request.getArea());
        if (request.getDistrict() != null) school.setDistrict(request.getDistrict());
        if (request.getPostalCode() != null) school.setPostalCode(request.getPostalCode());
        if (request.getPhoneNumber() != null) school.setPhoneNumber(request.getPhoneNumber());
        if (request.getEmailAddress() != null) school.setEmailAddress(request.getEmailAddress());
        if (request.getWebsite() != null) school.setWebsite(request.getWebsite());
        if (request.getPrimaryBoard() != null) school.setPrimaryBoard(request.getPrimaryBoard());
        if (request.getSecondaryBoard() != null) school.setSecondaryBoard(request.getSecondaryBoard());
        // Boolean flags follow the same null rule: an explicit false is applied, while a missing
        // flag keeps the stored value.
        if (request.getIsGovernmentRegistered() != null) school.setIsGovernmentRegistered(request.getIsGovernmentRegistered());
        if (request.getRegistrationNumber() != null) school.setRegistrationNumber(request.getRegistrationNumber());
        if (request.getGovernmentApprovalNumber() != null) school.setGovernmentApprovalNumber(request.getGovernmentApprovalNumber());
        if (request.getIssuingAuthority() != null) school.setIssuingAuthority(request.getIssuingAuthority());
        if (request.getApprovalDate() != null) school.setApprovalDate(request.getApprovalDate());
        if (request.getHasGSTCertificate() != null) school.setHasGSTCertificate(request.getHasGSTCertificate());
        if (request.getGstNumber() != null) school.setGstNumber(request.getGstNumber());
        if (request.getGstIssueDate() != null) school.setGstIssueDate(request.getGstIssueDate());
        if (request.getPrincipalName() != null) school.setPrincipalName(request.getPrincipalName());
        if (request.getPrincipalContactPhone() != null) school.setPrincipalContactPhone(request.getPrincipalContactPhone());
        if (request.getPrincipalContactEmail() != null) school.setPrincipalContactEmail(request.getPrincipalContactEmail());
        if (request.getSchoolManagementType() != null) school.setSchoolManagementType(request.getSchoolManagementType());
        if (request.getGovernmentRegistrationDocument() != null) school.setGovernmentRegistrationDocument(request.getGovernmentRegistrationDocument());
        if (request.getGstDocument() != null) school.setGstDocument(request.getGstDocument());
        if (request.getAccreditationDocument() != null) school.setAccreditationDocument(request.getAccreditationDocument());
        if (request.getLegalDocuments() != null) school.setLegalDocuments(request.getLegalDocuments());
        if (request.getTermsAgreed() != null) school.setTermsAgreed(request.getTermsAgreed());
        if (request.getConfirmAgreed() != null) school.setConfirmAgreed(request.getConfirmAgreed());
        // Unlike the two builders, this uses no true fallback: a null keeps whatever value is
        // stored.
        if (request.getSingleSessionEnabled() != null) school.setSingleSessionEnabled(request.getSingleSessionEnabled());
    }
}
