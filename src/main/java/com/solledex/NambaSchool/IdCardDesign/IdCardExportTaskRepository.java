/*
 * Spring Data repository for export tasks. It lists one school's tasks newest first and finds
 * tasks whose expiry time has passed.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IdCardExportTaskRepository extends JpaRepository<IdCardExportTask, Long> {

    List<IdCardExportTask> findBySchoolIdOrderByCreatedAtDesc(Long schoolId);

    /**
     * Strictly before: a task whose expiresAt equals the given time is not returned.
     */
    List<IdCardExportTask> findByExpiresAtBefore(LocalDateTime time);
}
