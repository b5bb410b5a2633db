/*
 * Transfer form of ActivityCategory with the same id, name and description fields, plus Lombok
 * accessors, a builder and constructors.
 */
package com.solledex.NambaSchool.ActivityCategory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityCategoryDto {

    private Long id;

    private String categoryName;

    private String description;
}
