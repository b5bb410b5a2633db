/*
 * Carries fee data in and out of the API. It holds plain ids (academicId, classId) next to the
 * full objects for the same links, and total mirrors the entity's computed value.
 */
package com.solledex.NambaSchool.feesInformation;

import com.solledex.NambaSchool.ClassEntity.ClassEntityDto;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.feesTemplate.FeesCategoryDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FeesInformationDto {
    private Long id;
    private Long academicId;
    private AcademicYear academicYear;
    private List<Long> classId;
    private List<ClassEntityDto> classEntities;
    private Double total;
    private List<SplitupDto> splitups;
    private List<FeesCategoryDto> feesCategories;
}
