/*
 * Converts between fee-structure entities and the DTOs the API returns, one small method per type.
 * The response path goes downward: the FeesInformation conversion calls the category, splitup and
 * class conversions, and the class conversion calls the subject conversion for each subject. The
 * request-side methods copy little. The request-to-entity method returns a bare FeesInformation,
 * and the service attaches the year, classes, categories and splitups itself.
 */
package com.solledex.NambaSchool.feesInformation;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;
import com.solledex.NambaSchool.feesTemplate.FeesCategory;
import com.solledex.NambaSchool.feesTemplate.FeesCategoryDto;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectDto;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class FeesInformationMapper {

    // Convert request DTO to entity (omit classEntities mapping - service will attach using ids)
    public FeesInformation mapRequestToEntity(FeesInformationDto dto) {
        FeesInformation feesInformation = new FeesInformation();
        // academicYear and classEntities are set in service after retrieving entities
        // categories and splitups are mapped in service
        return feesInformation;
    }

    /**
     * Copies only the id and amount; the header and the owning FeesInformation stay unset for the
     * caller to fill.
     */
    public FeesCategory mapCategoryDtoToEntity(FeesCategoryDto dto) {
        FeesCategory feesCategory = new FeesCategory();
        feesCategory.setId(dto.getId());
        feesCategory.setAmount(dto.getAmount());
        return feesCategory;
    }

    /**
     * Copies the five request fields but not totalValue, which stays unset until the service
     * computes it.
     */
    public Splitup mapSplitupDtoToEntity(SplitupDto dto) {
        Splitup s = new Splitup();
        s.setId(dto.getId());
        s.setDueName(dto.getDueName());
        s.setDueDate(dto.getDueDate());
        s.setPaymentMethod(dto.getPaymentMethod());
        s.setAmount(dto.getAmount());
        return s;
    }

    /**
     * categoryId is flattened from the linked header so clients get the id without reading the
     * nested header; a category with no header gives a null categoryId instead of failing.
     */
    public FeesCategoryDto mapCategoryToDto(FeesCategory fc) {
        return FeesCategoryDto.builder()
                .id(fc.getId())
                .categoryId(fc.getFeesHeaders() != null ? fc.getFeesHeaders().getId() : null)
                .feesHeaders(fc.getFeesHeaders())
                .amount(fc.getAmount())
                .build();
    }

    /**
     * Unlike the request-side splitup mapping, this one also sends the computed totalValue to the
     * client.
     */
    public SplitupDto mapSplitupToDto(Splitup s) {
        return SplitupDto.builder()
                .id(s.getId())
                .dueName(s.getDueName())
                .dueDate(s.getDueDate())
                .paymentMethod(s.getPaymentMethod())
                .amount(s.getAmount())
                .totalValue(s.getTotalValue())
                .build();
    }

    // Convert ClassEntity to DTO
    public ClassEntityDto mapEntityToDto(ClassEntity standards) {
        // Stays null, not an empty list, when the class has no subject collection, so the DTO's
        // subjects are null in that case.
        List<SubjectDto> subjectDtos = null;
        if (standards.getSubjects() != null) {
            subjectDtos = standards.getSubjects().stream()
                    .map(this::mapSubjectToDto)
                    .collect(Collectors.toList());
        }

        return ClassEntityDto.builder()
                .id(standards.getId())
                .className(standards.getClassName())
                .description(standards.getDescription())
                .subjects(subjectDtos)
                .isActive(standards.getIsActive())
                .build();
    }

    // Convert Subject to DTO
    public SubjectDto mapSubjectToDto(Subject subject) {
        // Only the id, code and name are copied.
        return SubjectDto.builder()
                .id(subject.getId())
                .subjectcode(subject.getSubjectcode())
                .subjectName(subject.getSubjectName())
                .build();
    }

    /**
     * Expects the categories, splitups and class collections to be non-null, because each is
     * streamed without a null check.
     */
    public FeesInformationDto mapEntityToDto(FeesInformation fi) {
        List<FeesCategoryDto> categoryDtos = fi.getFeesCategories().stream()
                .map(this::mapCategoryToDto)
                .collect(Collectors.toList());

        List<SplitupDto> splitupDtos = fi.getSplitups().stream()
                .map(this::mapSplitupToDto)
                .collect(Collectors.toList());

        // Class data goes out twice, as full DTOs and as a parallel list of ids in the same order:
        // classes 4 and 9 give classId [4, 9].
        List<ClassEntityDto> entityDtos = fi.getClassEntities().stream().
                map(this::mapEntityToDto)
                .collect(Collectors.toList());
        List<Long> classIds = fi.getClassEntities().stream()
                .map(ClassEntity::getId)
                .collect(Collectors.toList());
        // academicId is null when no year is linked, while academicYear carries the entity itself.
        return FeesInformationDto.builder()
                .id(fi.getId())
                .academicId(fi.getAcademicYear() != null ? fi.getAcademicYear().getId() : null)
                .academicYear(fi.getAcademicYear()) // AcademicYear entity
                .classId(classIds)
                .classEntities(entityDtos)
                .feesCategories(categoryDtos)
                .splitups(splitupDtos)
                .total(fi.getTotal())
                .build();
    }
}
