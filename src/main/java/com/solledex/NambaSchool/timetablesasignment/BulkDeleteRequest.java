/*
 * Request body that carries the list of ids for a bulk delete.
 */
package com.solledex.NambaSchool.timetablesasignment;

import java.util.List;

import lombok.Data;

@Data
public class BulkDeleteRequest {
    private List<Long> ids;
}
