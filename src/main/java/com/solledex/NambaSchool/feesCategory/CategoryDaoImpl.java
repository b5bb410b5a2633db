/*
 * Implements CategoryDao by forwarding each call unchanged to CategoryRepository, so behaviour on
 * empty results or missing ids is that of Spring Data JPA.
 */
package com.solledex.NambaSchool.feesCategory;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class CategoryDaoImpl implements CategoryDao {

	private final CategoryRepository feesHeadersRepository; 

	/**
	 * save inserts a new entity and merges an existing one, so the service uses this method for
	 * updates as well as creation.
	 */
	@Override
	public Category createFeesHeaders(Category feesHeaders) {
		return feesHeadersRepository.save(feesHeaders);
	}

	@Override
	public List<Category> findAll() {
		return feesHeadersRepository.findAll();
	}

	@Override
	public Optional<Category> findById(Long id) {
		return feesHeadersRepository.findById(id);
	}

	@Override
	public void deleteById(Long id) {
		feesHeadersRepository.deleteById(id);
	}

	@Override
	public Optional<Category> findByCategoryName(String categoryName) {
		return feesHeadersRepository.findByCategoryName(categoryName);
	}

}
