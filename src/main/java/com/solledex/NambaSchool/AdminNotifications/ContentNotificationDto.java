/*
 * Carries a content notification's fields between callers and the service; every field is a
 * wrapper type, so null means "not supplied".
 */
package com.solledex.NambaSchool.AdminNotifications;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ContentNotificationDto {

    private Long id;
    private String moduleName;
    private String headingName;
    private String bodyContent;
    private Integer position;
    private Boolean active;

}
