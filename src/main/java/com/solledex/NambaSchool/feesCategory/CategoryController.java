/*
 * Exposes fee-category create, list, fetch, update and delete over HTTP under /api/feescategory.
 * Each endpoint delegates straight to CategoryService and returns its ApplicationResponse as the
 * body. Each call is wrapped in a try/catch that turns any exception into an error response with
 * the exception message appended, so failures inside the service call do not reach
 * GlobalExceptionHandler.
 */
package com.solledex.NambaSchool.feesCategory;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/feescategory")
@RequiredArgsConstructor
public class CategoryController {
	
	private final CategoryService feesHeadersService;
	
	/**
	 * The body is passed on as-is; duplicate-name rejection happens in the service.
	 */
	@PostMapping("/save")
	public ApplicationResponse<Category> createFeesHeaders(@RequestBody CategoryDto feesHeadersDto, @RequestHeader(value = "Authorization", required = false) String token) {
		try {
			return feesHeadersService.createFeesHeaders(feesHeadersDto);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while createFeesHeaders"+e.getMessage());
		}
	}
	
	@GetMapping("/findall")
	public ApplicationResponse<List<CategoryDto>> findAll(@RequestHeader(value = "Authorization", required = false) String token){
		try {
			return feesHeadersService.findAll();
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while findAll"+e.getMessage());
		}
	}
	
	/**
	 * id is bound from the query string, as in /findbyid?id=3. A missing or non-numeric id fails
	 * in Spring's binding before the method body runs, so this try block does not see it.
	 */
	@GetMapping("/findbyid")
	public ApplicationResponse<CategoryDto> findById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token){
		try {
			return feesHeadersService.findById(id);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while FeesHeaders findById"+e.getMessage());
		}
	}
	
	/**
	 * Update uses POST with both a JSON body and an id query parameter, and only non-null body
	 * fields are applied.
	 */
	@PostMapping("/updatebyid")
	public ApplicationResponse<Category> updateById(@RequestBody CategoryDto feesHeadersDto, @RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token){
		try {
			return feesHeadersService.updateById(feesHeadersDto, id);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while FeesHeaders updateById"+e.getMessage());
		}
	}
	
	/**
	 * The service checks that the record exists before deleting. A record still referenced
	 * elsewhere comes back as an error response rather than a thrown exception.
	 */
	@DeleteMapping("/deletebyid")
	public ApplicationResponse<Category> deleteById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token){
		try {
			return feesHeadersService.deleteById(id);
		} catch (Exception e) {
			return ApplicationResponse.error("An error occurred while FeesHeaders deleteById"+e.getMessage());
		}
	}
	
}
