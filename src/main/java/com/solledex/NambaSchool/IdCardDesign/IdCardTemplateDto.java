/*
 * Carries only id, school, name and markup between client and service, so the other entity columns
 * never cross it.
 */
package com.solledex.NambaSchool.IdCardDesign;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class IdCardTemplateDto {

	private Long id;
	private Long schoolId;
	private String templateName;
	private String htmlContent; 
}
