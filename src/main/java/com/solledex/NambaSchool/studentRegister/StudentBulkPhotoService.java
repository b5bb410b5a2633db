/*
 * Takes an uploaded zip of student photos, matches each image to a student by its file name,
 * uploads it through FileService and stores the resulting URL as that student's profile photo.
 * processBulkPhotos reads entries one at a time and drops folders, hidden entries and macOS
 * metadata. It then checks extension and size and takes the class from the classId argument or
 * from the entry's parent folder name. Finally it looks up the student and uploads. Every outcome
 * is appended as a PhotoDetail to one BulkPhotoUploadResult built at the start, and its counters
 * are updated in place. That result is returned even when reading the archive fails part way
 * through.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.profilePhotos.FileService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class StudentBulkPhotoService {

    // A photo is read into memory, so an entry that unpacks to more than this is refused.
    private static final int MAX_PHOTO_BYTES = 10 * 1024 * 1024;

    @Autowired
    private StudentRepository studentRepository;

    @Autowired
    private ClassEntityRepository classEntityRepository;

    @Autowired
    private FileService fileService;

    @Autowired
    private StudentClassAssignmentRepository studentClassAssignmentRepository;

    /**
     * Bad entries do not abort the run; each problem becomes a detail row. classId, when given,
     * fixes the class for every entry, and academicYearId decides whether the file name stem is
     * matched as a roll number in that year or as an admission number. errorCount rises only for a
     * missing or empty zip, upload or save failures and archive read failures. Format, size and
     * empty-file rejections appear only as ERROR details.
     */
    public BulkPhotoUploadResult processBulkPhotos(MultipartFile zipFile, Long classId, Long academicYearId) {
        BulkPhotoUploadResult result = BulkPhotoUploadResult.builder()
                .details(new ArrayList<>())
                .build();

        // A missing or empty upload returns at once with errorCount 1 and no detail rows.
        if (zipFile == null || zipFile.isEmpty()) {
            result.setErrorCount(1);
            return result;
        }

        // The zip stream is closed by try-with-resources. An exception that escapes the inner
        // catch ends processing of all remaining entries and falls to the outer catch.
        try (ZipInputStream zis = new ZipInputStream(zipFile.getInputStream())) {
            ZipEntry entry;
            // One formatter is reused for every entry's upload name, and its timestamp prefix
            // varies the stored name between uploads of the same roll number.
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("ddMMyyyyHHmmssSS");

            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;

                String entryName = entry.getName();
                // Skips macOS resource-fork folders and hidden files, whether at the top level or
                // below a folder (for example "5A/.DS_Store"). Skipped entries are not counted in
                // totalProcessed.
                if (entryName.contains("__MACOSX") || entryName.startsWith(".") || entryName.contains("/.")) {
                    continue;
                }

                // Extract just the filename in case it has subfolders
                String fileName = new java.io.File(entryName).getName();
                if (fileName.isEmpty())
                    continue;

                result.setTotalProcessed(result.getTotalProcessed() + 1);

                // The last dot splits the stem from the extension, so "12.v2.png" gives roll
                // number "12.v2". A name with no dot is rejected.
                int lastDot = fileName.lastIndexOf('.');
                if (lastDot == -1) {
                    addDetail(result, fileName, null, null, "ERROR", null, "No file extension found");
                    continue;
                }

                // Example: " 12 .JPEG" gives rollNumber "12" after trim and ext "jpeg".
                // Lower-casing makes the format check case-insensitive.
                String rollNumber = fileName.substring(0, lastDot).trim();
                String ext = fileName.substring(lastDot + 1).toLowerCase();

                if (!isSupportedImage(ext)) {
                    addDetail(result, fileName, rollNumber, null, "ERROR", null, "Unsupported file format: " + ext);
                    continue;
                }

                // Read the file bytes into memory
                byte[] buffer = new byte[4096];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read;
                // Reading stops once more than MAX_PHOTO_BYTES are buffered, so at most one extra
                // 4096-byte chunk past the limit is held and the check below rejects the entry.
                // The unread rest is skipped by the next getNextEntry call.
                while ((read = zis.read(buffer)) != -1 && bos.size() <= MAX_PHOTO_BYTES) {
                    bos.write(buffer, 0, read);
                }
                byte[] fileBytes = bos.toByteArray();

                if (fileBytes.length > MAX_PHOTO_BYTES) {
                    addDetail(result, fileName, rollNumber, null, "ERROR", null, "File is too large");
                    continue;
                }

                // A zero-length entry is refused before any database lookup.
                if (fileBytes.length == 0) {
                    addDetail(result, fileName, rollNumber, null, "ERROR", null, "File is empty");
                    continue;
                }

                // An explicit classId wins. Only when it is null is the class taken from the
                // entry's immediate parent folder, so "5A/12.jpg" looks up a class named "5A". If
                // no class matches, resolvedClassId stays null and the student search is not
                // limited to a class.
                Long resolvedClassId = classId;
                String resolvedClassName = null;
                if (resolvedClassId == null) {
                    // Try to find class folder from path
                    java.io.File fileObj = new java.io.File(entryName);
                    java.io.File parentDir = fileObj.getParentFile();
                    if (parentDir != null) {
                        String folderName = parentDir.getName();
                        if (!folderName.isEmpty()) {
                            Optional<ClassEntity> classOpt = classEntityRepository.findByClassName(folderName);
                            if (classOpt.isPresent()) {
                                resolvedClassId = classOpt.get().getId();
                                resolvedClassName = classOpt.get().getClassName();
                            }
                        }
                    }
                } else {
                    // With an explicit classId only the display name is fetched. An unknown id
                    // leaves the name null but still filters assignments by that id.
                    resolvedClassName = classEntityRepository.findById(classId)
                            .map(ClassEntity::getClassName).orElse(null);
                }

                Optional<Student> studentOpt = Optional.empty();
                // With an academic year, the stem is matched as a roll number in that year's class
                // assignments, narrowed to the resolved class when one is known, and the first
                // match's student is taken. Without a year, the stem is treated as an admission
                // number and the class is ignored.
                if (academicYearId != null) {
                    List<StudentClassAssignment> assignments;
                    if (resolvedClassId != null) {
                        assignments = studentClassAssignmentRepository.findByRollNumberAndClassAndAcademicYear(rollNumber, resolvedClassId, academicYearId);
                    } else {
                        assignments = studentClassAssignmentRepository.findByRollNumberAndAcademicYear(rollNumber, academicYearId);
                    }
                    
                    if (assignments != null && !assignments.isEmpty()) {
                        studentOpt = Optional.ofNullable(assignments.get(0).getStudent());
                    }
                } else {
                    studentOpt = studentRepository.findByAdmissionNumber(rollNumber);
                }
                
                if (studentOpt.isEmpty()) {
                    addDetail(result, fileName, rollNumber, resolvedClassName, "NOT_FOUND", null, 
                        resolvedClassId != null ? "Student not found in class: " + resolvedClassName : "Student not found globally");
                    result.setNotFoundCount(result.getNotFoundCount() + 1);
                    continue;
                }

                Student student = studentOpt.get();

                // Upload via FileService
                try {
                    // jpeg is normalised to jpg for both the stored name and the MIME type, so
                    // "12.JPEG" uploads as "<timestamp>_12.jpg" with type image/jpg.
                    String cleanExt = ext.equals("jpeg") ? "jpg" : ext;
                    
                    String uniqueName = dtf.format(LocalDateTime.now()) + "_" + rollNumber + "." + cleanExt;
                    // Every photo goes into the same /portal/ folder. The URL saved on the student
                    // is a fixed host prefix followed by this path.
                    String remotePath = "/portal/" + uniqueName;
                    String mimeType = "image/" + cleanExt;
                    
                    ByteArrayMultipartFile uploadFile = new ByteArrayMultipartFile(fileBytes, uniqueName, mimeType);
                    fileService.upload(remotePath, uploadFile);
                    
                    String uploadedUrl = "https://storage.school-portal.example" + remotePath;

                    // The student is saved only after the upload call returns without throwing, so
                    // a failed upload leaves the existing photo in place.
                    student.setProfilephoto(uploadedUrl);
                    studentRepository.save(student);

                    addDetail(result, fileName, rollNumber, resolvedClassName, "UPDATED", uploadedUrl, "Successfully uploaded and profile photo updated");
                    result.setTotalUpdated(result.getTotalUpdated() + 1);

                } catch (Exception e) {
                    addDetail(result, fileName, rollNumber, resolvedClassName, "ERROR", null, "FTP upload failed: " + e.getMessage());
                    result.setErrorCount(result.getErrorCount() + 1);
                }
            }
        } catch (Exception e) {
            result.setErrorCount(result.getErrorCount() + 1);
            addDetail(result, "zip_archive", null, null, "ERROR", null, "Failed to read zip archive: " + e.getMessage());
        }

        return result;
    }

    /**
     * Expects the lower-cased extension from the caller, and accepts only these six formats.
     */
    private boolean isSupportedImage(String ext) {
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                || ext.equals("gif") || ext.equals("bmp") || ext.equals("webp");
    }

    /**
     * Appends to the details list created with the result, in the order the entries were read.
     */
    private void addDetail(BulkPhotoUploadResult result, String fileName, String rollNumber, String className, String status, String url, String message) {
        result.getDetails().add(BulkPhotoUploadResult.PhotoDetail.builder()
                .fileName(fileName)
                .rollNumber(rollNumber)
                .className(className)
                .status(status)
                .url(url)
                .message(message)
                .build());
    }

    /**
     * Custom implementation of MultipartFile to store extracted bytes in memory.
     */
    private static class ByteArrayMultipartFile implements MultipartFile {
        private final byte[] bytes;
        private final String originalFilename;
        private final String contentType;

        /**
         * Holds the given array without copying it, and getBytes returns that same array.
         */
        public ByteArrayMultipartFile(byte[] bytes, String originalFilename, String contentType) {
            this.bytes = bytes;
            this.originalFilename = originalFilename;
            this.contentType = contentType;
        }

        @Override
        public String getName() {
            // Returns the file name, since an extracted entry has no form field name.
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
            return bytes == null || bytes.length == 0;
        }

        @Override
        public long getSize() {
            return bytes.length;
        }

        @Override
        public byte[] getBytes() throws IOException {
            return bytes;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Each call opens a fresh stream over the bytes, so the content can be read more than
            // once.
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public void transferTo(File dest) throws IOException, IllegalStateException {
            // Writes the whole array to dest, creating or overwriting the file.
            try (FileOutputStream fos = new FileOutputStream(dest)) {
                fos.write(bytes);
            }
        }
    }
}
