/*
 * Creates QR code images for a batch of students in the background, uploads each one through the
 * photo service and stores the returned URL on the student. The tenant id is passed in, applied
 * for the duration of the call and cleared in the finally block.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ResponseBannerDto;
import com.solledex.NambaSchool.profilePhotos.PhotoService;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentRepository;
import com.solledex.NambaSchool.utils.ByteArrayResourceMultipartFile;
import com.solledex.NambaSchool.utils.QrCodeGenerate;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor

public class QrCodeAsyncService {
    private final StudentRepository studentRepository;
    private final PhotoService photoService;
    /**
     * Prints the name of the executing thread, which shows whether calls actually run on an async
     * executor thread.
     */
    @Async
    public void testAsync() {
        System.err.println("🔥 TEST ASYNC: " + Thread.currentThread().getName());

    }
    /**
     * Callers get control back at once, because Spring runs the body on an executor when the
     * method is called through the service's proxy. A null tenant id leaves the context untouched
     * at the start, but the context is still cleared at the end.
     */
    @Async
    public void generateQrCodesAsync(List<Long> ids, String tenantId) {

        if (tenantId != null) {
            TenantContext.setCurrentTenant(tenantId);
        }

        try {

            System.err.println("🔥 ASYNC STARTED for tenant: " + tenantId);

            // Ids with no matching student are simply absent from the result.
            List<Student> students = studentRepository.findAllById(ids);

            for (Student student : students) {
                // Each student has its own try block, so a failed generation or upload is printed
                // and the loop moves on, leaving that student's URL unset. Students that already
                // have a non-empty URL are skipped.
                try {
                    // Skip if QR already exists
                    if (student.getQrCodeUrl() != null && !student.getQrCodeUrl().isEmpty()) {
                        System.err.println("QR already exists for student: " + student.getId());
                        continue;
                    }

                    Long studentId = student.getId();

                    // The QR payload is only the student id as decimal text; for example, id 42
                    // encodes "42".
                    String qrContent = studentId.toString();

                    byte[] qrImage = QrCodeGenerate.generateQRCode(qrContent);

                    System.err.println("QR GENERATED for student: " + studentId);


                    MultipartFile qrFile = new ByteArrayResourceMultipartFile(
                            new ByteArrayResource(qrImage),
                            "QRCode.png",
                            "image/png"
                    );

                    System.err.println("Uploading QR...");

                    ResponseBannerDto response = photoService.addProfile(qrFile);

                    System.err.println("Uploaded URL: " + response.getUploadedUrl());

                    student.setQrCodeUrl(response.getUploadedUrl());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // All loaded students are saved in one batch after the loop, including skipped and
            // failed ones, so an exception here ends the run without storing any URL.
            studentRepository.saveAll(students);

            System.err.println("🔥 ASYNC COMPLETED");

        } finally {
            TenantContext.clear();
        }
    }
}
