/*
 * Spring Boot entry point that also turns on @Async method execution and @Scheduled task
 * processing for the whole application.
 */
package com.solledex.NambaSchool;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAsync
@EnableScheduling
@SpringBootApplication
public class NambaSchoolApplication {

	/**
	 * Starts the Spring context; component scanning begins from this package.
	 */
	public static void main(String[] args) {
		SpringApplication.run(NambaSchoolApplication.class, args);
	}

}
