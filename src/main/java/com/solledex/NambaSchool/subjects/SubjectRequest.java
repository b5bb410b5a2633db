/*
 * Wraps a list of subject entries so several subjects can be created in one request body.
 */
package com.solledex.NambaSchool.subjects;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubjectRequest {

    private List<SubjectDto> subjects;
}
