/*
 * Spring Data interface giving ClassRoomDao the standard CRUD queries for ClassRoom keyed by Long.
 */
package com.solledex.NambaSchool.classManagement;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClassRoomRepository extends JpaRepository<ClassRoom, Long> {
}
