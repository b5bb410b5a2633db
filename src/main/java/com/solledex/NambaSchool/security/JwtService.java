package com.solledex.NambaSchool.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

/**
 * Issues and reads the HS256 tokens. The subject is the loginId; a login into a school's database
 * adds that database's name as the claim "dbName". Reading a token that is malformed, expired or
 * signed with another key throws.
 */
@Service
public class JwtService {

	private static final String DB_NAME_CLAIM = "dbName";

	private final SecretKey key;
	private final long expirationMs;

	public JwtService(@Value("${jwt.secret}") String secret,
			@Value("${jwt.expiration-ms:86400000}") long expirationMs) {
		this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
		this.expirationMs = expirationMs;
	}

	public String generateToken(UserDetails userDetails) {
		return generateTokenwithDbName(userDetails, null);
	}

	public String generateTokenwithDbName(UserDetails userDetails, String dbName) {
		long now = System.currentTimeMillis();
		var builder = Jwts.builder()
				.subject(userDetails.getUsername())
				.issuedAt(new Date(now))
				.expiration(new Date(now + expirationMs));
		if (dbName != null) {
			builder.claim(DB_NAME_CLAIM, dbName);
		}
		return builder.signWith(key).compact();
	}

	public String extraceUserName(String jwt) {
		return extractClaims(jwt).getSubject();
	}

	public String extractDbName(String jwt) {
		return extractClaims(jwt).get(DB_NAME_CLAIM, String.class);
	}

	public boolean isTokenValid(String jwt, UserDetails userDetails) {
		Claims claims = extractClaims(jwt);
		return userDetails.getUsername().equals(claims.getSubject())
				&& claims.getExpiration().after(new Date());
	}

	private Claims extractClaims(String jwt) {
		return Jwts.parser().verifyWith(key).build().parseSignedClaims(jwt).getPayload();
	}
}
