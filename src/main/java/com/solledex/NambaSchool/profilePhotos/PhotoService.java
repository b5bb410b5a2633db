/*
 * Checks an uploaded image, gives it a generated name and stores it through FileService under a
 * fixed folder. It returns a public URL built from that path. A file is rejected when it is empty
 * or when its declared content type is not one of six image types. Every failure, including these
 * checks, reaches the caller as a RuntimeException.
 */
package com.solledex.NambaSchool.profilePhotos;

import com.solledex.NambaSchool.appplicationresponse.ResponseBannerDto;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PhotoService {

	@Autowired
	private FileService fileService;

	public ResponseBannerDto addProfile(MultipartFile file) {
	    System.out.println("=== START addProfile ===");

	    try {
	        if (file.isEmpty()) {
	            System.out.println("File is empty");
	            throw new IllegalArgumentException("file cannot be empty");
	        }

	        System.out.println("Original File Name: " + file.getOriginalFilename());
	        System.out.println("File Size: " + file.getSize());
	        System.out.println("Content Type: " + file.getContentType());

	        // Gives a 16-digit timestamp that begins the file name: two digits each for day,
	        // month, hour, minute, second and fraction of a second, and four for the year.
	        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("ddMMyyyyHHmmssSS");
	        LocalDateTime current = LocalDateTime.now();

	        String extension = file.getContentType();

	        // Checks the content type the client declared, not the file bytes; the comparison
	        // ignores case.
	        if (extension == null || !Set.of("image/jpeg", "image/jpg", "image/png", "image/gif", "image/bmp", "image/webp").contains(extension.toLowerCase())) {
	            System.out.println("Invalid content type");
	            throw new IllegalArgumentException("Invalid file type");
	        }

	        // Takes the subtype as the extension, so "image/jpeg" gives "jpeg" and "image/png"
	        // gives "png".
	        String exe = extension.toLowerCase().substring(extension.lastIndexOf("/") + 1);
	        System.out.println("Extracted Extension: " + exe);

	        // Generate unique file name: the time plus the digits of a random UUID half
	        String fileName = dtf.format(current) + Long.toUnsignedString(UUID.randomUUID().getLeastSignificantBits()) + "." + exe;
	        System.out.println("Generated File Name: " + fileName);

	        // Define remote path
	        String remotePath = "/yaarky/" + fileName;
	        System.out.println("Remote Path: " + remotePath);

	        // Upload file
	        fileService.upload(remotePath, file);

	        // The URL is built here from a fixed base and the same remote path; nothing returned
	        // by the upload call feeds into it.
	        String uploadedUrl = "https://storage.school-portal.example" + remotePath;
	        System.out.println("Upload Success URL: " + uploadedUrl);

	        System.out.println("=== END addProfile ===");

	        return new ResponseBannerDto(uploadedUrl);

	    } catch (Exception e) {
	        System.out.println("ERROR in addProfile: " + e.getMessage());
	        e.printStackTrace();
	        // Wraps every exception, including the IllegalArgumentException from the checks, so
	        // callers see one exception type with the original kept as its cause.
	        throw new RuntimeException("Error occurred while processing file", e);
	    }
	}
}
