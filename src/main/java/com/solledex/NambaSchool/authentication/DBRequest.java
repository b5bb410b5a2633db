/*
 * Request body holding a list of ids and an all flag; Lombok generates accessors and builder.
 */
package com.solledex.NambaSchool.authentication;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DBRequest {
    private List<Long> ids;
    private Boolean all;
}
