/*
 * Thin wrapper over ContentNotificationRepository offering save, find-all, find-by-id and
 * delete-by-id. Each method forwards to the matching Spring Data call with no extra logic.
 */
package com.solledex.NambaSchool.AdminNotifications;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor

public class ContentNotificationDao {
    private final ContentNotificationRepository mainCategoryRepository;


    /**
     * Save inserts when the entity is new, otherwise merges, and returns the persisted instance.
     */
    public ContentNotification createMainCategory(ContentNotification mainCategory) {
        return mainCategoryRepository.save(mainCategory);
    }

    public List<ContentNotification> findAll(){
        return mainCategoryRepository.findAll();
    }

    /**
     * Returns an empty Optional when no row has this id.
     */
    public Optional<ContentNotification> findById(Long id){
        return mainCategoryRepository.findById(id);
    }

    public void deleteById(Long id){
        mainCategoryRepository.deleteById(id);
    }
}
