/*
 * Presents bytes held in a ByteArrayResource as a MultipartFile, so content built in memory can go
 * to code that expects an upload. Every read goes to the wrapped resource, and the file name is
 * also reported as the form field name.
 */
package com.solledex.NambaSchool.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.web.multipart.MultipartFile;

/**
 * A MultipartFile held in memory, over the bytes of a ByteArrayResource.
 */
public class ByteArrayResourceMultipartFile implements MultipartFile {

    private final ByteArrayResource resource;
    private final String originalFilename;
    private final String contentType;

    public ByteArrayResourceMultipartFile(ByteArrayResource resource, String originalFilename, String contentType) {
        this.resource = resource;
        this.originalFilename = originalFilename;
        this.contentType = contentType;
    }

    @Override
    public String getName() {
        // No separate field name is kept, so the file name stands in for it.
        return originalFilename;
    }

    @Override
    public String getOriginalFilename() {
        return originalFilename;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean isEmpty() {
        // Empty means the byte content has zero length, whatever the name or type.
        return resource.contentLength() == 0;
    }

    @Override
    public long getSize() {
        return resource.contentLength();
    }

    @Override
    public byte[] getBytes() {
        // Returns the resource's array as it stands.
        return resource.getByteArray();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return resource.getInputStream();
    }

    @Override
    public void transferTo(File dest) throws IOException, IllegalStateException {
        // Writes the whole array to dest, creating or overwriting the file. Nothing is consumed,
        // so the method can be called again and writes the same bytes.
        Files.write(dest.toPath(), resource.getByteArray());
    }
}
