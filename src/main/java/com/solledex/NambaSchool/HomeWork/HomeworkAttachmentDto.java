package com.solledex.NambaSchool.HomeWork;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Transfer form of HomeworkAttachment, without the back reference to its homework.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HomeworkAttachmentDto {
    private Long id;
    private String attachmentUrl;
    private String description;
}
