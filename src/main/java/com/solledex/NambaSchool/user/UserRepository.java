/*
 * Spring Data repository for User with derived finders by email, mobile and school id, plus JPQL
 * queries that list the tenant database names stored on users.
 */
package com.solledex.NambaSchool.user;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserRepository extends JpaRepository<User, Long> {
    Optional<User> findByEmail(String email);

    Boolean existsByEmail(String email);

    Optional<User> findByMobile(Long id);

    /**
     * DISTINCT and the null filter give one entry per database name in use and skip users that
     * have none.
     */
    @Query("SELECT DISTINCT u.dbName FROM User u WHERE u.dbName IS NOT NULL")
    List<String> findAllTenantDbNames();

    /**
     * Only the given user ids are considered; an id with no user or no dbName adds nothing.
     */
    @Query("SELECT DISTINCT u.dbName FROM User u WHERE u.id IN :ids AND u.dbName IS NOT NULL")
    List<String> findParticularTenantDbNames(@Param("ids") List<Long> ids);

    Optional<User> findBySchoolid(Long schoolId);

    List<User> findAllBySchoolid(Long schoolId);

    List<User> findAllByEmail(String email);

    List<User> findAllByMobile(Long mobile);

    /**
     * Joins through the accounts association, and DISTINCT keeps a user with several matching
     * accounts to one entry.
     */
    List<User> findDistinctByAccountsRole(Role role);
}
