/*
 * Business logic between the controller and the DAO. Create builds the entity with the mapper,
 * attaches the Category and FeesInformation looked up from the DTO's ids, and saves it. Reads map
 * entities to DTOs. Update loads the row, patches it through the mapper and saves it again. Delete
 * checks that the row exists first. Every method except update catches its own exceptions and
 * returns an error ApplicationResponse with the exception message appended.
 */
package com.solledex.NambaSchool.feesTemplate;

import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.feesCategory.CategoryRepository;
import com.solledex.NambaSchool.feesInformation.FeesInformationRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class FeesCategoryServiceImpl implements FeesCategoryService {

    private final FeesCategoryDao feesCategoryDao;
    private final FeesCategoryMapper feesTemplateMapper;
    private final ClassEntityRepository classEntityRepository;
    private final FeesInformationRepository feesInformationRepository;
    /**
     * Supplies the Category row that becomes the entity's feesHeaders on create.
     */
    private final CategoryRepository feesHeadersRepository;

    @Override
    public ApplicationResponse<FeesCategory> createFeesTemplate(FeesCategoryDto feesTemplateDto) {
        try {
            // The mapper copies the amount; the header and the FeesInformation come from the ids.
            FeesCategory feesTemplate = feesTemplateMapper.mapRequestFromEntity(feesTemplateDto);
            // An unknown categoryId throws IllegalArgumentException with the id in its message,
            // and a null id also fails inside findById. Either way the catch below returns an
            // error response, so nothing is saved.
            feesTemplate.setFeesHeaders(feesHeadersRepository.findById(feesTemplateDto.getCategoryId())
                    .orElseThrow(() -> new IllegalArgumentException("Fees header not found: " + feesTemplateDto.getCategoryId())));
            // Resolved after the header, so a missing header is reported first even when both ids
            // are invalid.
            feesTemplate.setFeesInformation(feesInformationRepository.findById(feesTemplateDto.getFeesInformationId())
                    .orElseThrow(() -> new IllegalArgumentException("FeesInformation not found: " + feesTemplateDto.getFeesInformationId())));

            FeesCategory savedFeesTemplate = feesCategoryDao.createFeesTemplate(feesTemplate);
            return ApplicationResponse.success("Successfully create FeesCategory", savedFeesTemplate);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while create FeesCategory" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<FeesCategoryDto>> findAll() {
        try {
            List<FeesCategory> feesTemplates = feesCategoryDao.findAll();
            // An empty table is reported as an error response rather than a success with an empty
            // list.
            if (feesTemplates.isEmpty()) {
                return ApplicationResponse.error("FeesCategory Not found");
            }

            // Each entity becomes a DTO with only id, feesHeaders and amount set.
            List<FeesCategoryDto> feesInformationDtos = feesTemplates.stream()
                    .map(feesTemplateMapper::mapEntityToDto)
                    .collect(Collectors.toList());

            return ApplicationResponse.success("Successfully find all FeesCategory", feesInformationDtos);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while fees findAll" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<FeesCategoryDto> findById(Long id) {
        try {
            Optional<FeesCategory> optional = feesCategoryDao.findById(id);

            // A missing id gives an error response instead of throwing.
            if (!optional.isPresent()) {
                return ApplicationResponse.error("FeesCategory Not found");
            }

            FeesCategoryDto feesTemplateDto = feesTemplateMapper.mapEntityToDto(optional.get());
            return ApplicationResponse.success("Successfully findById FeesCategory", feesTemplateDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while fees findById" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<FeesCategory> updateById(FeesCategoryDto feesTemplateDto, Long id) {
        // Unlike the other methods there is no try block here, so Optional.get throws
        // NoSuchElementException for an unknown id, and that exception reaches the controller's
        // catch.
        Optional<FeesCategory> optional = feesCategoryDao.findById(id);

        FeesCategory feesTemplate = optional.get();

        // Applies only the non-null feesHeaders and amount. The feesInformation link and
        // categoryId from the DTO are not changed here.
        feesTemplateMapper.updateRequestFromEntity(feesTemplate, feesTemplateDto);

        // The entity keeps its existing id, so this save updates the row rather than inserting a
        // new one.
        FeesCategory savedFeesTemplate = feesCategoryDao.createFeesTemplate(feesTemplate);

        return ApplicationResponse.success("Successfully update FeesCategory", savedFeesTemplate);
    }

    @Override
    public ApplicationResponse<FeesCategory> deleteById(Long id) {
        try {
            // Checking first means an unknown id returns "FeesCategory Not found" instead of
            // relying on what the repository's delete does.
            Optional<FeesCategory> existsFeesTemplate = feesCategoryDao.findById(id);

            if (existsFeesTemplate.isEmpty()){
                return ApplicationResponse.error("FeesCategory Not found");
            }
            feesCategoryDao.deleteById(id);

            return ApplicationResponse.success("Successfully delete FeesCategory", null);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete Fees" + e.getMessage());
        }
    }

}
