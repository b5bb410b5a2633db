/*
 * Spring Data JPA repository giving standard CRUD queries over AuditLog entities with Long ids.
 */
package com.solledex.NambaSchool.trash.audit;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuditRepository extends JpaRepository<AuditLog, Long> {
}
