/*
 * REST endpoints under /api/feestemplate that pass each request straight to FeesCategoryService.
 * Any exception thrown below is caught here and turned into an error ApplicationResponse, whose
 * text is a fixed prefix joined directly to the exception message. Every endpoint accepts an
 * optional Authorization header but never reads it. Create, update and delete return the entity,
 * and the read endpoints return DTOs.
 */
package com.solledex.NambaSchool.feesTemplate;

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
@RequestMapping("/api/feestemplate")
@RequiredArgsConstructor
public class FeesCategoryController {

    private final FeesCategoryService feesTemplateService;

    /**
     * The body must carry categoryId and feesInformationId, because the service looks up both
     * related rows by these ids before saving.
     */
    @PostMapping("/save")
    public ApplicationResponse<FeesCategory> createFeesTemplate(@RequestBody FeesCategoryDto feesTemplateDto, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return feesTemplateService.createFeesTemplate(feesTemplateDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createFeesTemplate" + e.getMessage());
        }
    }


    /**
     * When no rows exist, the service returns an error response rather than an empty list.
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<FeesCategoryDto>> findAll(@RequestHeader(value = "Authorization", required = false) String token){
        try {
            return feesTemplateService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll" + e.getMessage());
        }
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<FeesCategoryDto> findById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return feesTemplateService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while FeesTemplate findById" + e.getMessage());
        }
    }

    /**
     * Update uses POST, with the id as a query parameter. Only feesHeaders and amount from the
     * body are applied. The service does not catch a missing id, so the NoSuchElementException
     * from Optional.get is handled by this catch block.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<FeesCategory> updateById (@RequestBody FeesCategoryDto feesTemplateDto, @RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return feesTemplateService.updateById(feesTemplateDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while FeesTemplate updateById" + e.getMessage());
        }
    }

    /**
     * On success the response carries null data, and an unknown id gives an error response.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<FeesCategory> deleteById(@RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return feesTemplateService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while FeesTemplate deleteById" + e.getMessage());
        }
    }
}
