/*
 * JPA entity holding one image URL for a notice, stored in notice_images with an
 * identity-generated id and a notice_id foreign key back to its Notice.
 */
package com.solledex.NambaSchool.NoticeBoard;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "notice_images")
public class NoticeImage {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "image_url")
    private String imageUrl;

    /**
     * NoticeMapper.toEntity sets this for every URL it maps, tying each image row to its notice.
     */
    @ManyToOne
    @JoinColumn(name = "notice_id")
    private Notice notice;
}
