/*
 * Reports a bulk photo upload as a Lombok bean with a builder: four int counters for the whole
 * upload and a list with one nested detail per processed entry.
 */
package com.solledex.NambaSchool.studentRegister;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of a bulk photo ZIP upload: counters plus one detail per processed entry.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BulkPhotoUploadResult {

    private int totalProcessed;
    private int totalUpdated;
    private int notFoundCount;
    private int errorCount;
    private List<PhotoDetail> details;

    /**
     * Static nested, so details are built on their own; status is a plain string, not an enum.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PhotoDetail {
        private String fileName;
        private String rollNumber;
        private String className;
        private String status;
        private String url;
        private String message;
    }
}
