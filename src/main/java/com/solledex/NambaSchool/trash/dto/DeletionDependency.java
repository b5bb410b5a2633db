/*
 * Pairs a module name with how many of its records depend on an entity.
 */
package com.solledex.NambaSchool.trash.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeletionDependency {
    private String module;
    private int count;        // number of dependent records
}
