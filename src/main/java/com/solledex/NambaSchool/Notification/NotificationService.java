/*
 * Contract for sending a titled message to every user or to listed users.
 */
package com.solledex.NambaSchool.Notification;

import java.util.List;

public interface NotificationService {

    void sendToAllUsers(String title, String body);

    void sendToUsers(List<Long> userIds, String title, String body);

}
