package com.solledex.NambaSchool.Notification;

import com.solledex.NambaSchool.user.Role;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserDeviceRepository extends JpaRepository<UserDevice, Long> {

    // Active devices only
    List<UserDevice> findByIsActiveTrue();

    boolean existsByFcmToken(String fcmToken);

    // Every user's device with this token
    List<UserDevice> findByFcmToken(String fcmToken);

    // Device registered by a specific user with a specific token
    Optional<UserDevice> findByUserIdAndFcmToken(Long userId, String fcmToken);

    // Active devices of the given users
    List<UserDevice> findByUserIdInAndIsActiveTrue(List<Long> userIds);

    // Active devices of a role
    List<UserDevice> findByRoleAndIsActiveTrue(Role role);
}
