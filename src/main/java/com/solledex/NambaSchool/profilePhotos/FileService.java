/*
 * Stores files by remote path: it can upload a multipart file, delete it, or read back its bytes.
 */
package com.solledex.NambaSchool.profilePhotos;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

public interface FileService {

	void upload(String remotePath, MultipartFile file) throws IOException;

	void delete(String remotePath);

	byte[] download(String remotePath) throws IOException;
}
