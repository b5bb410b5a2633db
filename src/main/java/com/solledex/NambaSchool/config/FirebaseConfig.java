/*
 * Starts the Firebase Admin SDK once at startup from a service-account JSON on the classpath.
 * Spring calls init after it builds the bean. init reads the resource into bytes, builds
 * FirebaseOptions from those credentials and registers the default app. Any exception, including
 * the missing-file one, is caught and printed, so application startup carries on without Firebase.
 */
package com.solledex.NambaSchool.config;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import jakarta.annotation.PostConstruct;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.springframework.context.annotation.Configuration;

@Configuration
public class FirebaseConfig {

    @PostConstruct
    public void init() {
        try {


            URL resourceUrl = this.getClass().getClassLoader().getResource("firebase-service-account.json");
            System.err.println("\ud83d\udd0d Firebase JSON Resource URL: " + resourceUrl);

            InputStream serviceAccount = resourceUrl != null ? resourceUrl.openStream(): null;

                if (serviceAccount== null) {
                throw new RuntimeException("Firebase JSON file not found");
            }

            byte[] bytes;
            // Try-with-resources on the existing variable closes the stream once it has been read;
            // the bytes are kept so GoogleCredentials can read them from a fresh
            // ByteArrayInputStream.
            try (serviceAccount) {
                bytes = serviceAccount.readAllBytes();
            }
            String jsonContent = new String(bytes, StandardCharsets.UTF_8);
            System.err.println("\ud83d\udd0d Firebase JSON Content Length: " + jsonContent.length());

            FirebaseOptions options = FirebaseOptions.builder()
                    .setCredentials(GoogleCredentials.fromStream(new ByteArrayInputStream(bytes)))
                    .setProjectId("your-firebase-project-id")


                    .build();

            // initializeApp throws if a default app already exists, so it is only called when no
            // app is registered.
            if (FirebaseApp.getApps().isEmpty()) {
                FirebaseApp.initializeApp(options);
            }

            System.out.println("\ud83d\udd25 Firebase initialized successfully");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
