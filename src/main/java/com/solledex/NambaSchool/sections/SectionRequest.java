/*
 * Request body holding a list of section names; the service creates one section per name.
 */
package com.solledex.NambaSchool.sections;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SectionRequest {
    private List<String> sectionName;
}
