/*
 * Spring Data repository for UserAccount whose queries are derived from method names; one user may
 * own several accounts, looked up by login id, role, teacher id or active flag.
 */
package com.solledex.NambaSchool.user;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserAccountRepository extends JpaRepository<UserAccount, Long> {

    Optional<UserAccount> findByLoginId(String loginId);
    /**
     * No ordering is given, so with several active accounts which one is returned is unspecified.
     */
    Optional<UserAccount> findFirstByUserIdAndActiveTrue(Long userId);
    Optional<UserAccount> findFirstByUserId(Long id);

    boolean existsByUserIdAndTeacherId(Long userId, Long teacherId);

    List<UserAccount> findAllByUserId(Long userId);
    Optional<UserAccount> findByUserIdAndRole(Long userId, Role role);
    List<UserAccount> findByUser_IdInAndActiveTrue(List<Long> ids);

    Optional<UserAccount> findByTeacherId(Long approvedBy);
}
