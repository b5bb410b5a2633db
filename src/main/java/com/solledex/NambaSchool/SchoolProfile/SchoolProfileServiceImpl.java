/*
 * Creates, updates and looks up school profiles through SchoolProfileRepository, converting
 * between SchoolProfileDto and the SchoolProfile entity. Writes pass through mapFields, which
 * turns the request's key/value list into SchoolProfileField rows pointing back at the profile.
 * Every reply is then built from the entity by mapToResponse. save refuses a schoolId that already
 * has a profile. update and findById throw on an unknown primary key, while findBySchoolId reports
 * that case as an error response.
 */
package com.solledex.NambaSchool.SchoolProfile;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SchoolProfileServiceImpl implements SchoolProfileService {

    private final SchoolProfileRepository repository;

    @Override
    public ApplicationResponse<SchoolProfileDto> save(SchoolProfileDto request) {

        // A schoolId that already has a profile gets an error response; otherwise a fresh
        // entity is built and inserted as a new profile row.
        if (repository.findBySchoolId(request.getSchoolId()).isPresent()) {
            return ApplicationResponse.error("School profile already exists for this school");
        }
        SchoolProfile profile = new SchoolProfile();
        profile.setSchoolId(request.getSchoolId());
        profile.setSchoolName(request.getSchoolName());
        profile.setLogo(request.getLogo());
        profile.setSchoolPhoto(request.getSchoolPhoto());
        profile.setPrincipalSignature(request.getPrincipalSignature());
        profile.setSchoolAddress(request.getSchoolAddress());

        // The list from mapFields is unmodifiable, and each field in it already points back at
        // this profile.
        List<SchoolProfileField> fields = mapFields(request, profile);
        profile.setFields(fields);

        // For a new entity, save persists this same instance, so profile carries its generated id
        // when it is mapped below.
        repository.save(profile);

        return ApplicationResponse.success("Saved successfully",
                mapToResponse(profile));
    }

    /**
     * Name, schoolId and address are overwritten as sent, so a null value clears them. Logo, photo
     * and signature keep their stored value when the request leaves them null.
     */
    @Override
    public ApplicationResponse<SchoolProfileDto> update(Long id, SchoolProfileDto request) {

        // An unknown id throws here instead of returning an error response, and nothing in this
        // method catches it.
        SchoolProfile profile = repository.findById(id)
                .orElseThrow(() -> new RuntimeException("School profile not found"));

        profile.setSchoolName(request.getSchoolName());
        profile.setSchoolId(request.getSchoolId());
        if (request.getLogo() != null) {
            profile.setLogo(request.getLogo());
        }
        if (request.getSchoolPhoto() != null) {
            profile.setSchoolPhoto(request.getSchoolPhoto());
        }
        if (request.getPrincipalSignature() != null) {
            profile.setPrincipalSignature(request.getPrincipalSignature());
        }
        profile.setSchoolAddress(request.getSchoolAddress());

        // The stored collection is emptied in place and then refilled, rather than replaced by the
        // unmodifiable list from mapFields. A request with null dynamicFields therefore leaves the
        // profile with no fields.
        profile.getFields().clear();

        List<SchoolProfileField> newFields = mapFields(request, profile);
        profile.getFields().addAll(newFields);

        repository.save(profile);

        return ApplicationResponse.success("Updated successfully", mapToResponse(profile));
    }

    @Override
    public ApplicationResponse<SchoolProfileDto> findById(Long id) {

        SchoolProfile profile = repository.findById(id)
                .orElseThrow(() -> new RuntimeException("School profile not found"));

        return ApplicationResponse.success("Fetched successfully", mapToResponse(profile));
    }



    /**
     * A missing profile, or any other exception, becomes an error response built from a fixed
     * prefix joined directly to the exception message, with no separator.
     */
    @Override
    public ApplicationResponse<SchoolProfileDto> findBySchoolId(Long id) {
        try {
            SchoolProfile profile = repository.findBySchoolId(id)
                    .orElseThrow(() -> new RuntimeException("School profile not found"));
            return ApplicationResponse.success("Fetched successfully", mapToResponse(profile));
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save student" + e.getMessage());
        }
    }

    /**
     * Each profile is mapped together with its fields. An empty table still gives a success
     * response with an empty list.
     */
    @Override
    public ApplicationResponse<List<SchoolProfileDto>> findAll() {

        List<SchoolProfileDto> list = repository.findAll()
                .stream()
                .map(this::mapToResponse)
                .toList();

        return ApplicationResponse.success("Fetched all profiles", list);
    }

    // ===================== HELPERS =====================

    private List<SchoolProfileField> mapFields(
            SchoolProfileDto request,
            SchoolProfile profile) {

        // Null dynamicFields yields an empty list. Otherwise each entry becomes a new, unsaved
        // field bound to profile. Duplicate keys are kept as separate rows.
        if (request.getDynamicFields() == null) return List.of();

        return request.getDynamicFields()
                .stream()
                .map(f -> {
                    SchoolProfileField field = new SchoolProfileField();
                    field.setFieldKey(f.getKey());
                    field.setFieldValue(f.getValue());
                    field.setSchoolProfile(profile);
                    return field;
                })
                .toList();
    }

    /**
     * profile.getFields() is dereferenced directly, so it must be non-null. Fields become
     * key/value DTOs in the order the collection holds them.
     */
    private SchoolProfileDto mapToResponse(SchoolProfile profile) {

        List<SchoolProfileFieldDto> fields =
                profile.getFields()
                        .stream()
                        .map(f -> {
                            SchoolProfileFieldDto dto = new SchoolProfileFieldDto();
                            dto.setKey(f.getFieldKey());
                            dto.setValue(f.getFieldValue());
                            return dto;
                        })
                        .toList();

        return SchoolProfileDto.builder()
                .id(profile.getId())
                .schoolId(profile.getSchoolId())
                .schoolName(profile.getSchoolName())
                .logo(profile.getLogo())
                .schoolPhoto(profile.getSchoolPhoto())
                .schoolAddress(profile.getSchoolAddress())
                .principalSignature(profile.getPrincipalSignature())
                .dynamicFields(fields)
                .build();
    }
}
