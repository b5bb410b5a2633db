/*
 * Carries classroom fields between the HTTP layer and the service, using the same fields as the
 * ClassRoom entity.
 */
package com.solledex.NambaSchool.classManagement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClassRoomDto {
    private Long id;
    private String section;
    private String standard;
    private Long studentId;
    private Long teacherId;

}
