/*
 * Spring Data repository giving standard CRUD and paging for ClassMaster entities keyed by Long.
 */
package com.solledex.NambaSchool.MasterClass;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClassRepository extends JpaRepository<ClassMaster,Long> {
}
