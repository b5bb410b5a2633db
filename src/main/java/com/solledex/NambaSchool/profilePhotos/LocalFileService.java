/*
 * Maps each remote path onto a file under one absolute, normalised root, then copies, reads or
 * deletes it there. Every operation goes through resolve, which refuses a path that lands outside
 * the root or on the root itself.
 */
package com.solledex.NambaSchool.profilePhotos;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Keeps the files on local disk under the folder named by file.upload-dir; a remote path such as
 * "/yaarky/x.png" becomes that folder's "yaarky/x.png".
 */
@Service
public class LocalFileService implements FileService {

	private final Path root;

	/**
	 * The default folder is uploads, made absolute against the working directory.
	 */
	public LocalFileService(@Value("${file.upload-dir:uploads}") String uploadDir) {
		this.root = Paths.get(uploadDir).toAbsolutePath().normalize();
	}

	@Override
	public void upload(String remotePath, MultipartFile file) throws IOException {
		Path target = resolve(remotePath);
		// Missing parent folders are created first; REPLACE_EXISTING then overwrites any file
		// already at that path.
		Files.createDirectories(target.getParent());
		try (InputStream in = file.getInputStream()) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	public void delete(String remotePath) {
		try {
			Files.deleteIfExists(resolve(remotePath));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public byte[] download(String remotePath) throws IOException {
		return Files.readAllBytes(resolve(remotePath));
	}

	private Path resolve(String remotePath) {
		// Example: with root /srv/uploads, "/../etc/x" loses its leading slash and normalises to
		// /srv/etc/x, which fails startsWith and is refused; "/" becomes the root itself and is
		// refused too.
		Path path = root.resolve(remotePath.replaceFirst("^/+", "")).normalize();
		if (!path.startsWith(root) || path.equals(root)) {
			throw new IllegalArgumentException("Invalid file path: " + remotePath);
		}
		return path;
	}
}
