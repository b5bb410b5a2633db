package com.solledex.NambaSchool.security;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores a String column AES-encrypted (AES/GCM, random IV, Base64 of IV + ciphertext).
 * The converters build it with new, so it reads its key itself: the system property
 * crypto.secret-key, else the environment variable CRYPTO_SECRET_KEY, else the setting
 * crypto.secret-key in application.properties; without any of these the class fails to load. A stored value
 * that does not decrypt is a row written before encryption and is handed back unchanged.
 */
@Converter
public class CryptoConverter implements AttributeConverter<String, String> {

	private static final String PROPERTY = "crypto.secret-key";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final SecretKeySpec KEY = new SecretKeySpec(sha256(readSecret()), "AES");

	@Override
	public String convertToDatabaseColumn(String attribute) {
		if (attribute == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(attribute.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
					.put(iv).put(encrypted).array());
		} catch (Exception e) {
			throw new IllegalStateException("Error encrypting the value", e);
		}
	}

	@Override
	public String convertToEntityAttribute(String dbData) {
		if (dbData == null) {
			return null;
		}
		try {
			byte[] data = Base64.getDecoder().decode(dbData);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return dbData;
		}
	}

	private static String readSecret() {
		String secret = System.getProperty(PROPERTY, System.getenv("CRYPTO_SECRET_KEY"));
		if (secret == null || secret.isBlank()) {
			try (InputStream in = CryptoConverter.class.getResourceAsStream("/application.properties")) {
				Properties properties = new Properties();
				if (in != null) {
					properties.load(in);
				}
				secret = properties.getProperty(PROPERTY);
			} catch (Exception e) {
				// unreadable settings file: no key is taken from it
			}
		}
		if (secret == null || secret.isBlank()) {
			throw new IllegalStateException("No encryption key configured: set " + PROPERTY
					+ " or CRYPTO_SECRET_KEY");
		}
		return secret;
	}

	private static byte[] sha256(String secret) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
