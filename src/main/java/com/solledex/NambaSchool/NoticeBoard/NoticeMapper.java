/*
 * Converts between NoticeDto and the Notice entity in both directions with static methods, so
 * callers need no injected instance. toEntity needs the caller to have already loaded the academic
 * year and class assignments. toDto flattens those relations back into ids, and images into URL
 * strings.
 */
package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.academics.AcademicYear;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class NoticeMapper {

    /**
     * Builds a new Notice with its id left unset, so the result never carries the DTO's id. Each
     * image gets a back-reference to this notice, so each NoticeImage row is written with its
     * notice_id.
     */
    public static Notice toEntity(NoticeDto dto, AcademicYear academicYear, List<AcademicClassAssignment> academicClasses) {
        if (dto == null) return null;

        Notice notice = new Notice();
        notice.setTitle(dto.getTitle());
        notice.setDescription(dto.getDescription());
        notice.setRoles(dto.getRoles());
        notice.setPriority(dto.getPriority());
        notice.setIsActive(dto.getIsActive());

        // Dates must be ISO yyyy-MM-dd strings: LocalDate.parse throws DateTimeParseException on
        // anything else, and a null string leaves the field unset.
        if (dto.getStartDate() != null) {
            notice.setStartDate(LocalDate.parse(dto.getStartDate()));
        }
        if (dto.getEndDate() != null) {
            notice.setEndDate(LocalDate.parse(dto.getEndDate()));
        }

        notice.setAcademicYear(academicYear);

        // Map image URLs
        if (dto.getImageUrls() != null) {
            List<NoticeImage> images = dto.getImageUrls().stream()
                    .map(url -> {
                        NoticeImage image = new NoticeImage();
                        image.setImageUrl(url);
                        image.setNotice(notice);
                        return image;
                    })
                    .collect(Collectors.toList());
            notice.setImages(images);
        }

        // The assignment list is stored as given, including null.
        notice.setAcademicClassAssignments(academicClasses);
        return notice;
    }

    public static NoticeDto toDto(Notice entity) {
        if (entity == null) return null;

        NoticeDto dto = new NoticeDto();
        dto.setId(entity.getId());
        dto.setTitle(entity.getTitle());
        dto.setDescription(entity.getDescription());
        dto.setRoles(entity.getRoles());
        dto.setPriority(entity.getPriority());
        dto.setIsActive(entity.getIsActive());
        dto.setStartDate(entity.getStartDate() != null ? entity.getStartDate().toString() : null);
        dto.setEndDate(entity.getEndDate() != null ? entity.getEndDate().toString() : null);
        dto.setAcademicYearId(entity.getAcademicYear() != null ? entity.getAcademicYear().getId() : null);
        // An empty class list maps to an empty id list. Below, an empty image list leaves
        // imageUrls null, so clients see [] for classes but no value for images.
        dto.setAcademicClassId(entity.getAcademicClassAssignments() != null
                ? entity.getAcademicClassAssignments().stream()
                .map(AcademicClassAssignment::getId)
                .collect(Collectors.toList())
                : null);

        // Map image URLs
        if (entity.getImages() != null && !entity.getImages().isEmpty()) {
            List<String> imageUrls = entity.getImages().stream()
                    .map(NoticeImage::getImageUrl)
                    .collect(Collectors.toList());
            dto.setImageUrls(imageUrls);
        }

        return dto;
    }
}
