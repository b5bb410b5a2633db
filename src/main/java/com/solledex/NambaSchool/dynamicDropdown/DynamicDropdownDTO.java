/*
 * Carries one dropdown's fields between the service and its callers, with Lombok generating
 * accessors, equality, a builder and both constructors.
 */
package com.solledex.NambaSchool.dynamicDropdown;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor

public class DynamicDropdownDTO {

    private Long id;

    private Long schoolId;

    private String moduleName;

    private String dropdownName;

    private List<String> dropdownValues;

    private Boolean status;

}
