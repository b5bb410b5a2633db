/*
 * Holds the same fields as NoticeBoard except id, which this form never carries.
 */
package com.solledex.NambaSchool.notice;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NoticeBoardDto {

    private String title;

    private String description;

    private String content;

    private LocalDate date;

    private String image;
}
