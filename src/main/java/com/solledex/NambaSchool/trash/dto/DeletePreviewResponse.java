/*
 * Lombok data holder reporting whether a record can be deleted and which modules' records depend
 * on it.
 */
package com.solledex.NambaSchool.trash.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DeletePreviewResponse {
    private String record;
    private boolean canDelete;
    private List<DeletionDependency> dependencies;
}
