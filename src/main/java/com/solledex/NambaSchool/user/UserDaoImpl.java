/*
 * Implements UserDao by passing each call unchanged to the Spring Data UserRepository; it adds no
 * checks or logic of its own.
 */
package com.solledex.NambaSchool.user;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class UserDaoImpl implements UserDao {

	private final UserRepository userRepository;

	@Override
	public User save(User user) {
		return userRepository.save(user);
	}

	/**
	 * Saves exactly like save but drops the returned entity, so callers keep their own instance
	 * rather than the one JPA returns.
	 */
	@Override
	public void update(User user) {
		userRepository.save(user);
	}

	@Override
	public Optional<User> findByEmail(String email) {
		return userRepository.findByEmail(email);
	}

	@Override
	public Boolean existsByEmail(String email) {
		return userRepository.existsByEmail(email);
	}

	@Override
	public void delete(Long id) {
		userRepository.deleteById(id);
	}

	@Override
	public Optional<User> findById(Long id) {
		return userRepository.findById(id);
	}

	@Override
	public Optional<User> findByMobile(Long mobile) {
		return userRepository.findByMobile(mobile);
	}

	/**
	 * Returns every row with the email; the Optional form in findByEmail suits only emails held by
	 * at most one row.
	 */
	@Override
	public List<User> findAllByEmail(String email) {
		return userRepository.findAllByEmail(email);
	}
}
