/*
 * Embeddable value holding a document's name, details and URL; its fields map to the
 * document_name, doc_details and document_url columns of whichever entity embeds it.
 */
package com.solledex.NambaSchool.Admission;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AdmissionDocument {

    @Column(name = "document_name")
    private String documentName;

    @Column(name = "doc_details")
    private String docDetails;

    @Column(name = "document_url")
    private String documentUrl;
}
