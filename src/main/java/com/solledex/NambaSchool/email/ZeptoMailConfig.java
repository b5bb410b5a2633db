package com.solledex.NambaSchool.email;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The ZeptoMail send API: URL that EmailSender posts to, API key and sender address, from the
 * settings zeptomail.api-url, zeptomail.api-key and zeptomail.from-email.
 */
@Getter
@Component
public class ZeptoMailConfig {

	@Value("${zeptomail.api-url}")
	private String apiUrl;

	@Value("${zeptomail.api-key}")
	private String apiKey;

	@Value("${zeptomail.from-email}")
	private String fromEmail;

	public ZeptoMailConfig() {
	}
}
