/*
 * Exposes activity category create, list, fetch, update and delete over HTTP under
 * /api/activity-categories. Each handler passes its request data straight to
 * ActivityCategoryService and returns that service's ApplicationResponse unchanged, so all checks
 * and error messages come from the service.
 */
package com.solledex.NambaSchool.ActivityCategory;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/activity-categories")
@RequiredArgsConstructor
public class ActivityCategoryController {

    /**
     * Final, so Lombok's generated constructor receives it and Spring injects the service
     * implementation through it.
     */
    private final ActivityCategoryService service;

    @PostMapping("/save")
    public ApplicationResponse<ActivityCategoryDto> createCategory(@RequestBody ActivityCategoryDto dto) {
        return service.createCategory(dto);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ActivityCategoryDto>> getAllCategories() {
        return service.getAllCategories();
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<ActivityCategoryDto> getCategory(@RequestParam Long id) {
        return service.getCategory(id);
    }

    /**
     * Update is a POST taking the target id as a query parameter and the new values in the JSON
     * body.
     */
    @PostMapping("/update")
    public ApplicationResponse<ActivityCategoryDto> updateCategory(
            @RequestParam Long id, @RequestBody ActivityCategoryDto dto) {
        return service.updateCategory(id, dto);
    }

    /**
     * The payload type is String because a deleted category has no data left to return.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<String> deleteCategory(@RequestParam Long id) {
        return service.deleteCategory(id);
    }
}
