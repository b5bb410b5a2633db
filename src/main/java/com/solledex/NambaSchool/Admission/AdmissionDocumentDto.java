/*
 * Carries one admission document's name, details and URL; AdmissionMapper copies these three
 * fields to and from AdmissionDocument.
 */
package com.solledex.NambaSchool.Admission;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AdmissionDocumentDto {
    private String documentName;
    private String docDetails;
    private String documentUrl;

}
