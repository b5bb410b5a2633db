/*
 * Contract for class create, read, update and delete, with results wrapped in ApplicationResponse.
 * The flagged deleteById chooses between soft deactivation, forced removal with linked rows, and a
 * plain delete.
 */
package com.solledex.NambaSchool.ClassEntity;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ClassEntityService {
    public ApplicationResponse<List<ClassEntityDto>> findAll();

    public ApplicationResponse<ClassEntityDto> findById(Long id);

    public ApplicationResponse<ClassEntity> updateById(ClassEntityDto standardsDto, Long id);

    public ApplicationResponse<ClassEntity> deleteById(Long id);

    ApplicationResponse<ClassEntity> deleteById(Long id, Boolean force, Boolean temp);

    public ApplicationResponse<List<ClassEntity>> createStandard(ClassEntityRequest classEntityRequest);
}
