/*
 * Spring Data repository giving MasterSubject the stock JpaRepository operations, keyed by Long
 * id.
 */
package com.solledex.NambaSchool.MasterClass;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MasterSubjectRepository extends JpaRepository<MasterSubject, Long> {

}
