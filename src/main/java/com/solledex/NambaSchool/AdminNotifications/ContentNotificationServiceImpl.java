/*
 * Implements content-notification CRUD on top of ContentNotificationDao, converting between
 * ContentNotificationDto and the entity in both directions. Create builds a fresh entity from the
 * DTO, while update loads the stored entity, overwrites only the non-null DTO fields and saves it
 * through the same DAO method as create. Reads map entities back to DTOs, including the id. Every
 * public method catches any exception and returns an error ApplicationResponse carrying the
 * exception message, so callers get a response object rather than a thrown exception.
 */
package com.solledex.NambaSchool.AdminNotifications;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ContentNotificationServiceImpl implements ContentNotificationService {

    /**
     * All persistence goes through this DAO; being final, it is injected through the constructor
     * Lombok generates.
     */
    private final ContentNotificationDao contentNotificationDao;

    @Override
    public ApplicationResponse<ContentNotification> createContentNotification(ContentNotificationDto contentNotificationDto) {
        try {

            // Any failure in mapping or saving lands in the catch below, which turns it into an
            // error response.
            ContentNotification mainCategory = mapRequestToEntity(contentNotificationDto);
            ContentNotification saveMainCategory = contentNotificationDao.createMainCategory(mainCategory);
            return ApplicationResponse.success("Successfully create ContentNotification", saveMainCategory);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while save ContentNotification" + e.getMessage());
        }
    }

    /**
     * The id is never copied, so the built entity carries no id from the request; a null active
     * defaults to true, while an explicit false stays false.
     */
    private ContentNotification mapRequestToEntity(ContentNotificationDto contentNotificationDto) {
        return ContentNotification.builder()
                .position(contentNotificationDto.getPosition())
                .bodyContent(contentNotificationDto.getBodyContent())
                .headingName(contentNotificationDto.getHeadingName())
                .moduleName(contentNotificationDto.getModuleName())
                .active(contentNotificationDto.getActive() != null ? contentNotificationDto.getActive() : true)
                .build();
    }

    @Override
    public ApplicationResponse<List<ContentNotificationDto>> findAll() {

        try {
            List<ContentNotification> mainCategorys = contentNotificationDao.findAll();
            // An empty table is reported as an error response, not as a successful empty list, so
            // callers must treat "no records" as a failure case.
            if (mainCategorys == null || mainCategorys.isEmpty()) {
                return ApplicationResponse.error("No ContentNotification found");
            }
            List<ContentNotificationDto> testimonialDtoList = mainCategorys.stream()
                    .map(this::mapToEntityDto)
                    .collect(Collectors.toList());

            return ApplicationResponse.success("Successfully fetched all ContentNotification", testimonialDtoList);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while fetching all ContentNotification: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<ContentNotificationDto> findById(Long id) {

        try {
            Optional<ContentNotification> optional = contentNotificationDao.findById(id);
            if (optional.isPresent()) {
                ContentNotificationDto contentNotificationDto = mapToEntityDto(optional.get());

                return ApplicationResponse.success("successfully find by ContentNotification id", contentNotificationDto);

            }
            // A missing id gives a plain "not found" error without raising an exception.
            return ApplicationResponse.error("ContentNotification is not found");

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by ContentNotification id" + e.getMessage());
        }
    }

    /**
     * Copies all six fields including the id; active is passed through unchanged, so a stored null
     * stays null here.
     */
    private ContentNotificationDto mapToEntityDto(ContentNotification contentNotification) {
        return ContentNotificationDto.builder()
                .id(contentNotification.getId())
                .position(contentNotification.getPosition())
                .bodyContent(contentNotification.getBodyContent())
                .headingName(contentNotification.getHeadingName())
                .moduleName(contentNotification.getModuleName())
                .active(contentNotification.getActive())
                .build();
    }

    @Override
    public ApplicationResponse<ContentNotification> updateById(ContentNotificationDto contentNotificationDto, Long id) {
        try {
            Optional<ContentNotification> optional = contentNotificationDao.findById(id);
            // If the id is not stored, get() throws NoSuchElementException, and the catch returns
            // its message in an error response.
            ContentNotification mainCategory = optional.get();
            // Mutates the loaded entity in place, so any field left null in the DTO keeps its
            // stored value.
            updateEntityFromRequest(mainCategory, contentNotificationDto);
            ContentNotification saveMainCategory = contentNotificationDao.createMainCategory(mainCategory);
            return ApplicationResponse.success("Successfully update by ContentNotification id", saveMainCategory);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by ContentNotification id" + e.getMessage());
        }
    }

    /**
     * Partial update: each non-null DTO field overwrites its entity field and nulls are skipped.
     * For example, a DTO with only headingName "X" changes just the heading, and a field can never
     * be cleared to null this way.
     */
    private void updateEntityFromRequest(ContentNotification mainCategory, ContentNotificationDto contentNotificationDto) {
        if (contentNotificationDto.getModuleName() != null) {
            mainCategory.setModuleName(contentNotificationDto.getModuleName());
        }
        if (contentNotificationDto.getHeadingName() != null) {
            mainCategory.setHeadingName(contentNotificationDto.getHeadingName());
        }
        if (contentNotificationDto.getBodyContent() != null) {

            mainCategory.setBodyContent(contentNotificationDto.getBodyContent());
        }

        if (contentNotificationDto.getPosition() != null) {
            mainCategory.setPosition(contentNotificationDto.getPosition());
        }
        if (contentNotificationDto.getActive() != null) {
            mainCategory.setActive(contentNotificationDto.getActive());
        }
    }

    @Override
    public ApplicationResponse<ContentNotification> deleteById(Long id) {

        try {

            // Existence is checked first, so an unknown id returns "not found" instead of reaching
            // deleteById; on success the response data is null.
            Optional<ContentNotification> existMainCategory = contentNotificationDao.findById(id);
            if (existMainCategory.isEmpty()) {
                return ApplicationResponse.error("ContentNotification is not found");
            }
            contentNotificationDao.deleteById(id);
            return ApplicationResponse.success("Successfully delete by ContentNotification id", null);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete by ContentNotification id" + e.getMessage());
        }
    }

}
