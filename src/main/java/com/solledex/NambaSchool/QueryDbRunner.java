/*
 * Startup diagnostic that Spring Boot runs once, after the application context is ready. It prints
 * to standard output every user_device row, with its device token masked, then the name and
 * project id of each initialized Firebase app. Each part has its own try/catch, so a failing
 * database or Firebase lookup is reported and startup continues.
 */
package com.solledex.NambaSchool;

import com.google.firebase.FirebaseApp;
import com.solledex.NambaSchool.Notification.UserDevice;
import com.solledex.NambaSchool.Notification.UserDeviceRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class QueryDbRunner implements CommandLineRunner {
    @Autowired
    private UserDeviceRepository userDeviceRepo;

    @Override
    public void run(String... args) throws Exception {
        System.out.println("=================================================");
        System.out.println("[STARTUP DB QUERY] Querying user_device repository");
        try {
            // findAll loads every row into memory at once, so startup time and memory grow with
            // the table.
            List<UserDevice> devices = userDeviceRepo.findAll();
            System.out.println("Active connection user devices: " + devices.size());
            for (UserDevice d : devices) {
                // Only a short prefix of the device token is printed
                String token = d.getFcmToken();
                // A token longer than six characters keeps only its first six, e.g. "abcdefghij"
                // becomes "abcdef****". A token of six or fewer characters becomes "****" alone,
                // and a null token prints as null.
                String maskedToken = token == null ? null
                        : (token.length() > 6 ? token.substring(0, 6) + "****" : "****");
                System.out.printf("ID: %d | UserID: %d | Role: %s | Active: %b | Token: %s%n",
                        d.getId(), d.getUserId(), d.getRole(), d.getIsActive(), maskedToken);
            }
        } catch (Exception e) {
            // Only the exception message is printed, without the stack trace, so the cause may be
            // hard to trace.
            System.out.println("Startup DB query failed: " + e.getMessage());
        }

        System.out.println("\n[STARTUP FIREBASE QUERY] Active Firebase Apps:");
        try {
            // Lists only the apps already initialized in this process; an empty list simply prints
            // a count of 0.
            List<FirebaseApp> apps = FirebaseApp.getApps();
            System.out.println("Number of active Firebase apps: " + apps.size());
            for (FirebaseApp app : apps) {
                System.out.println("App Name: " + app.getName());
                System.out.println("Project ID: " + app.getOptions().getProjectId());
            }
        } catch (Exception e) {
            System.out.println("Startup Firebase query failed: " + e.getMessage());
        }
        System.out.println("=================================================");
    }
}
