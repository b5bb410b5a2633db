/*
 * Maps image references of the form asset:<id> to the URL saved for that library entry, looking
 * the id up through the injected repository; every other reference, and any lookup that cannot be
 * completed, passes through unchanged.
 */
package com.solledex.NambaSchool.IdCardDesign.engine;

import com.solledex.NambaSchool.IdCardDesign.IdCardAssetLibrary;
import com.solledex.NambaSchool.IdCardDesign.IdCardAssetLibraryRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class AssetResolver {

    private final IdCardAssetLibraryRepository assetRepository;

    /**
     * Resolves asset:<id> references to the stored asset URL; other references are returned unchanged.
     */
    public String resolveAssetUrl(String assetRef, Long schoolId) {
        // Null, empty and blank references return as given.
        if (assetRef == null || assetRef.trim().isEmpty()) {
            return assetRef;
        }
        if (assetRef.startsWith("asset:")) {
            try {
                // substring(6) drops the six characters of "asset:", so "asset: 42" looks up id
                // 42.
                Long assetId = Long.parseLong(assetRef.substring(6).trim());
                return assetRepository.findById(assetId)
                        .map(IdCardAssetLibrary::getAssetUrl)
                        .orElse(assetRef);
            } catch (Exception e) {
                // Reached when the id is not a number, as in "asset:abc"; an unknown id gets the
                // same result through orElse.
                return assetRef;
            }
        }
        return assetRef;
    }
}
