/*
 * Spring Data repository for DatabaseList; besides the inherited CRUD methods it adds a query that
 * returns the lowest-id record whose status is false.
 */
package com.solledex.NambaSchool.databseList;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface DatabaseListRepository extends JpaRepository<DatabaseList, Long> {


    @Query("SELECT d FROM DatabaseList d WHERE d.status = false ORDER BY d.id ASC LIMIT 1")
    Optional<DatabaseList> findFirstByStatusFalse();

}
