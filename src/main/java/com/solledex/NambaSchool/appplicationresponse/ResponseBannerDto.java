/*
 * Carries a single uploaded URL string, set at construction and replaceable through its setter.
 */
package com.solledex.NambaSchool.appplicationresponse;

public class ResponseBannerDto {
    private String uploadedUrl;

    public ResponseBannerDto(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
    }


    public String getUploadedUrl() {
        return uploadedUrl;
    }

    public void setUploadedUrl(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
    }
}
