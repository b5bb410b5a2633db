package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.user.Role;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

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
     * Notices without an endDate are never touched. This must run inside a transaction.
     */
    @Modifying
    @Query("UPDATE Notice n SET n.isActive = false WHERE n.isActive = true AND n.endDate IS NOT NULL AND n.endDate < :today")
    int deactivateExpiredNotices(@Param("today") LocalDate today);
}
