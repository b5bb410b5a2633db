/*
 * Describes one student document as a JPA embeddable value with no identity of its own; its three
 * fields map to the named columns wherever an entity embeds it.
 */
package com.solledex.NambaSchool.studentRegister;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class StudentDocument {

    @Column(name = "document_name")
    private String documentName;

    @Column(name = "doc_details")
    private String docDetails;

    @Column(name = "document_url")
    private String documentUrl;

}
