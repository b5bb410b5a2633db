/*
 * Plain interface of User persistence operations; single lookups by email, id or mobile return
 * Optional, while findAllByEmail returns every user sharing an email.
 */
package com.solledex.NambaSchool.user;

import java.util.List;
import java.util.Optional;

public interface UserDao {

    User save(User user);

    void update(User user);

    Optional<User> findByEmail(String email);

    Boolean existsByEmail(String email);

    void delete(Long id);

    Optional<User> findById(Long id);

    Optional<User> findByMobile(Long mobile);

    List<User> findAllByEmail(String email);

}
