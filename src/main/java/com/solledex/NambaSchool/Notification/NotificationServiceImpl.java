/*
 * Both public methods load device rows and hand them to send. send builds one Firebase message per
 * device and sends them one after another.
 */
package com.solledex.NambaSchool.Notification;

import com.google.firebase.messaging.Message;
import com.google.firebase.messaging.Notification;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Push to the active devices of users through FirebaseMessagingProvider, each device through the
 * app of its role and school. A failed send is logged and the caller goes on.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class NotificationServiceImpl implements NotificationService {

	private final UserDeviceRepository userDeviceRepository;
	private final FirebaseMessagingProvider messagingProvider;

	@Override
	public void sendToAllUsers(String title, String body) {
		try {
			// Failures of the device query itself are caught below, so they do not reach the
			// caller.
			send(userDeviceRepository.findByIsActiveTrue(), title, body);
		} catch (Exception e) {
			log.error("Push to all users failed: {}", e.getMessage(), e);
		}
	}

	@Override
	public void sendToUsers(List<Long> userIds, String title, String body) {
		// A null or empty list returns before any query runs.
		if (userIds == null || userIds.isEmpty()) {
			return;
		}
		try {
			send(userDeviceRepository.findByUserIdInAndIsActiveTrue(userIds), title, body);
		} catch (Exception e) {
			log.error("Push to users {} failed: {}", userIds, e.getMessage(), e);
		}
	}

	private void send(List<UserDevice> devices, String title, String body) {
		for (UserDevice device : devices) {
			String token = device.getFcmToken();
			// Blank or missing tokens are skipped without a log line.
			if (token == null || token.isBlank()) {
				continue;
			}
			// Each device has its own catch, so one rejected token is logged at warn level and the
			// loop moves on to the next device.
			try {
				// Notification here is Firebase's class, not this package's entity.
				Message message = Message.builder()
						.setToken(token)
						.setNotification(Notification.builder().setTitle(title).setBody(body).build())
						.build();
				messagingProvider.getFirebaseMessaging(device.getRole(), device.getSchoolId()).send(message);
			} catch (Exception e) {
				log.warn("Push to device {} of user {} failed: {}", device.getId(), device.getUserId(), e.getMessage());
			}
		}
	}
}
