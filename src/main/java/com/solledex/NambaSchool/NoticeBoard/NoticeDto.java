/*
 * Carries a notice between JSON and NoticeMapper: dates travel as ISO yyyy-MM-dd strings, and the
 * year, classes and images appear only as ids or URLs.
 */
package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.user.Role;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NoticeDto {

    private Long id;

    private String title;

    private String description;

    private Long academicYearId;

    private List<Role> roles;

    private String priority;

    private Boolean isActive;

    private String startDate;

    private String endDate;

    private List<String> imageUrls;

    private List<Long> academicClassId;
}
