package com.solledex.NambaSchool.schoolregistration;

import java.security.SecureRandom;

/**
 * Random codes. A loginId is two letters and six digits, so login never takes it for an e-mail
 * address or a 10-digit mobile number.
 */
public class RandomCodeGenerator {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

	public static String generateLoginID() {
		return randomLetters(2) + String.format("%06d", RANDOM.nextInt(1_000_000));
	}

	public static String generateSchoolRegistrationCode() {
		return "SCH" + randomLetters(3) + String.format("%06d", RANDOM.nextInt(1_000_000));
	}

	private static String randomLetters(int count) {
		StringBuilder code = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
		}
		return code.toString();
	}
}
