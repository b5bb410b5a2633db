package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.user.Role;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface NoticeRepository extends JpaRepository<Notice, Long> {
    List<Notice> findByAcademicYearId(Long academicYearId);

    /**
     * Joins over the roles collection, so a notice that lists the same role twice is returned
     * twice.
     */
    @Query("SELECT n FROM Notice n JOIN n.roles r WHERE r = :role")
    List<Notice> findByRole(Role role);

    /**
     * The underscore makes Spring Data match on the id of each element in
     * academicClassAssignments.
     */
    List<Notice> findByAcademicClassAssignments_Id(Long id);

    /**
     * Uses a strict "less than", so a notice whose endDate is today stays active through today.
     * Notices without an endDate are never touched. Runs in its own transaction, begun in the
     * caller's current tenant database.
     */
    @Transactional
    @Modifying
    @Query("UPDATE Notice n SET n.isActive = false WHERE n.isActive = true AND n.endDate IS NOT NULL AND n.endDate < :today")
    int deactivateExpiredNotices(@Param("today") LocalDate today);
}
