/*
 * Stores ID card layout designs per school and template, and renders them as PDF cards for one
 * student or for many. The CRUD methods wrap repository and mapper calls and turn every exception
 * into an error ApplicationResponse. PDF generation fetches each student's card data from
 * StudentService and creates 324 by 504 point pages. It calls renderFrontSide and then
 * renderBackSide on consecutive pages through one PdfContentByte. Each side paints a template
 * background first, then places elements at design positions measured from the top-left corner;
 * the draw helpers convert these to PDF's bottom-left origin.
 */
package com.solledex.NambaSchool.IdCardDesign;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfWriter;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Collaborators are field-injected, and the document, writer and content byte are created inside
 * each generation call, so no drawing state is kept in fields between calls.
 */
@Service
public class IdCardDesignServiceImpl implements IdCardDesignService {

    @Autowired
    private IdCardDesignRepository repository;

    @Autowired
    private IdCardDesignMapper mapper;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Source of per-student card data; both PDF methods look a student up by id together with the
     * design's school id and academic year id.
     */
    @Autowired
    private com.solledex.NambaSchool.studentRegister.StudentService studentService;

    @Override
    public ApplicationResponse<IdCardDesignDto> save(IdCardDesignDto dto) {
        try {
            // Refuses to create a design when the repository already returns one for the same
            // school and template pair; any exception from the lookup, mapping or save becomes an
            // error response carrying its message.
            Optional<IdCardDesign> existing = repository.findBySchoolIdAndTemplateId(
                    dto.getSchoolId(), dto.getTemplateId());
            if (existing.isPresent()) {
                return ApplicationResponse.error("Design already exists for this template");
            }

            IdCardDesign entity = mapper.toEntity(dto);
            IdCardDesign saved = repository.save(entity);
            return ApplicationResponse.success("Design saved successfully", mapper.toDto(saved));
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to save design: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<IdCardDesignDto> update(IdCardDesignDto dto) {
        try {
            // Requires a stored row with the DTO's id; a missing id surfaces as an error response
            // with the message Failed to update design: Design not found. Unlike save, no school
            // and template duplicate check is made here.
            IdCardDesign existing = repository.findById(dto.getId())
                    .orElseThrow(() -> new RuntimeException("Design not found"));

            IdCardDesign updated = mapper.toEntity(dto);
            // The entity built from the DTO replaces the stored one, so createdAt is copied from
            // the stored row to keep the original creation time rather than whatever the DTO
            // carries.
            updated.setCreatedAt(existing.getCreatedAt());
            IdCardDesign saved = repository.save(updated);
            return ApplicationResponse.success("Design updated successfully", mapper.toDto(saved));
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to update design: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<IdCardDesignDto> findById(Long id) {
        try {
            IdCardDesign entity = repository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Design not found"));
            return ApplicationResponse.success("Design fetched successfully", mapper.toDto(entity));
        } catch (Exception e) {
            // Only the bare exception message is returned here, without the prefix that save and
            // update add.
            return ApplicationResponse.error(e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<IdCardDesignDto> findByTemplate(Long schoolId, Long templateId) {
        try {
            IdCardDesign entity = repository.findBySchoolIdAndTemplateId(schoolId, templateId)
                    .orElseThrow(() -> new RuntimeException("Template design not found"));
            return ApplicationResponse.success("Template fetched successfully", mapper.toDto(entity));
        } catch (Exception e) {
            return ApplicationResponse.error(e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<IdCardDesignDto>> findAllBySchool(Long schoolId) {
        try {
            // A school with no designs yields a success response holding an empty list, not an
            // error.
            List<IdCardDesignDto> list = repository.findBySchoolId(schoolId)
                    .stream().map(mapper::toDto).toList();
            return ApplicationResponse.success("Design list fetched", list);
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to fetch designs: " + e.getMessage());
        }
    }

    @Override
    public byte[] generatePdf(Long studentId, IdCardDesignDto config) {
        try {
            // Missing config or student id gives null rather than an empty PDF, so callers must
            // treat null as failure.
            if (config == null || studentId == null) return null;

            ApplicationResponse<com.solledex.NambaSchool.studentRegister.StudentIDDto> studentResponse = 
                    studentService.getIdCardByStudentId(studentId, config.getSchoolId(), config.getAcademicYearId());
            
            // A null response or null data also ends in null; the message from the service, when
            // present, is logged with the ids to help tell the causes apart.
            if (studentResponse == null || studentResponse.getData() == null) {
                System.err.println("Student details not found or response is null for studentId: " + studentId 
                    + ", schoolId: " + config.getSchoolId() + ". Response: " + (studentResponse != null ? studentResponse.getMessage() : "null"));
                return null;
            }

            var student = studentResponse.getData();

            // 324 by 504 points is a 4.5 by 7 inch card at 72 points per inch;
            // drawTemplateBackground and all default positions assume this size.
            float width = 324f;
            float height = height_const;

            // Margins are zero because every element is drawn at absolute coordinates through the
            // direct content, not laid out by the document.
            Document document = new Document(new Rectangle(width, height), 0f, 0f, 0f, 0f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PdfWriter writer = PdfWriter.getInstance(document, baos);
            document.open();

            // The same content byte serves both sides; newPage below moves drawing to the second
            // page, so the back must be rendered after that call.
            PdfContentByte cb = writer.getDirectContent();
            Color primaryColor = parseColor(config.getPrimaryColor());

            // --- FRONT SIDE ---
            renderFrontSide(cb, student, config, primaryColor);

            // --- BACK SIDE ---
            document.newPage();
            renderBackSide(cb, student, config, primaryColor);

            // Closing writes the finished PDF into baos; reading the bytes before this point would
            // give an incomplete file.
            document.close();
            return baos.toByteArray();
        } catch (Exception e) {
            System.err.println("Failed to generate PDF for studentId: " + studentId + " due to exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] generateBulkPdf(List<Long> studentIds, IdCardDesignDto config) {
        // Null or empty input returns null before any document is created.
        if (config == null || studentIds == null || studentIds.isEmpty()) return null;

        try {
            float width = 324f;
            float height = height_const;

            Document document = new Document(new Rectangle(width, height), 0f, 0f, 0f, 0f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PdfWriter writer = PdfWriter.getInstance(document, baos);
            document.open();

            PdfContentByte cb = writer.getDirectContent();
            Color primaryColor = parseColor(config.getPrimaryColor());

            // Each rendered student adds exactly two pages, front then back. The first flag stops
            // a blank leading page, so students A and B give the pages A-front, A-back, B-front,
            // B-back.
            boolean first = true;
            for (Long studentId : studentIds) {
                if (studentId == null) continue;
                
                ApplicationResponse<com.solledex.NambaSchool.studentRegister.StudentIDDto> studentResponse = 
                        studentService.getIdCardByStudentId(studentId, config.getSchoolId(), config.getAcademicYearId());
                
                // Students whose data cannot be fetched are skipped and add no pages, so one
                // failed lookup does not stop the batch; an exception thrown anywhere in the loop
                // ends the whole batch with null.
                if (studentResponse == null || studentResponse.getData() == null) continue;

                var student = studentResponse.getData();

                if (!first) {
                    document.newPage();
                }
                first = false;

                // --- FRONT SIDE ---
                renderFrontSide(cb, student, config, primaryColor);

                // --- BACK SIDE ---
                document.newPage();
                renderBackSide(cb, student, config, primaryColor);
            }

            document.close();
            return baos.toByteArray();
        } catch (Exception e) {
            System.err.println("Failed to generate bulk PDF: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds the configured position for an element on one side and falls back to the given
     * defaults. Any side value other than back, case-insensitively, reads the front map. A stored
     * position at exactly (0,0) counts as unset: {x:0,y:0} with defaults 30,25 returns (30,25),
     * while {x:0,y:5} is kept. Defaults always come back as a new Position, and configured objects
     * are returned as they are.
     */
    private Position getPosition(IdCardDesignDto config, String side, String key, int defaultX, int defaultY) {
        if (config == null || config.getPositions() == null) {
            Position pos = new Position();
            pos.setX(defaultX);
            pos.setY(defaultY);
            return pos;
        }
        java.util.Map<String, Position> sidePos = "back".equalsIgnoreCase(side) ? 
                config.getPositions().getBack() : config.getPositions().getFront();
        if (sidePos != null && sidePos.get(key) != null) {
            Position pos = sidePos.get(key);
            if (pos != null && (pos.getX() > 0 || pos.getY() > 0)) {
                return pos;
            }
        }
        Position pos = new Position();
        pos.setX(defaultX);
        pos.setY(defaultY);
        return pos;
    }

    /**
     * Paints the front in this order: background, logo, photo, school name, academic year, details
     * rows, signature. Later elements cover earlier ones where they overlap. Each element is
     * skipped when its key appears in hiddenElements, except the details block, which is drawn
     * whenever fieldBlocks contains a block with id details.
     */
    private void renderFrontSide(PdfContentByte cb, com.solledex.NambaSchool.studentRegister.StudentIDDto student, IdCardDesignDto config, Color primaryColor) {
        // Designs without a template id use background 1.
        drawTemplateBackground(cb, config.getTemplateId() != null ? config.getTemplateId().intValue() : 1, primaryColor);

        // School Logo
        Position logoPos = getPosition(config, "front", "logo", 30, 25);
        TextStyle logoStyle = (config.getStyles() != null && config.getStyles().getFront() != null) ? config.getStyles().getFront().get("logo") : null;
        // The logo key in hiddenElements is also checked on the back side, so hiding it removes
        // the logo from both faces.
        if (logoPos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("logo"))) {
            // Style sizes are CSS-like strings such as 56px, read by parseDimension; a missing
            // style or an unparsable size gives a 56-point square.
            float w = logoStyle != null ? parseDimension(logoStyle.getWidth(), 56f) : 56f;
            float h = logoStyle != null ? parseDimension(logoStyle.getHeight(), 56f) : 56f;
            String logoUrl = student.getSchoolProfileDtos() != null ? student.getSchoolProfileDtos().getLogo() : null;
            drawImage(cb, logoUrl, logoPos.getX(), logoPos.getY(), w, h, height_const);
        }

        // Student Photo
        Position photoPos = getPosition(config, "front", "photo", 98, 160);
        TextStyle photoStyle = (config.getStyles() != null && config.getStyles().getFront() != null) ? config.getStyles().getFront().get("photo") : null;
        if (photoPos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("photo"))) {
            float w = photoStyle != null ? parseDimension(photoStyle.getWidth(), 128f) : 128f;
            float h = photoStyle != null ? parseDimension(photoStyle.getHeight(), 128f) : 128f;
            float radius = photoStyle != null ? parseDimension(photoStyle.getBorderRadius(), 28f) : 28f;
            String photoUrl = student.getProfilephoto();
            // A blank photo URL skips the photo entirely and leaves the background visible; the
            // corner radius defaults to 28 points.
            if (photoUrl != null && !photoUrl.trim().isEmpty()) {
                drawRoundedImage(cb, photoUrl, photoPos.getX(), photoPos.getY(), w, h, radius, height_const);
            }
        }

        // School Name
        Position schoolNamePos = getPosition(config, "front", "schoolName", 90, 40);
        TextStyle schoolNameStyle = (config.getStyles() != null && config.getStyles().getFront() != null) ? config.getStyles().getFront().get("schoolName") : null;
        if (schoolNamePos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("schoolName"))) {
            // The placeholder is used only when the school profile object is absent; a profile
            // with a null name is passed on, and drawText then draws nothing.
            String schoolName = student.getSchoolProfileDtos() != null ? student.getSchoolProfileDtos().getSchoolName() : "Your School Name";
            drawText(cb, schoolName, schoolNamePos.getX(), schoolNamePos.getY(), schoolNameStyle, 18, "#1e293b", "900", "center", height_const);
        }

        // Academic Year Tag
        Position academicYearPos = getPosition(config, "front", "academicYear", 20, 130);
        TextStyle academicYearStyle = (config.getStyles() != null && config.getStyles().getFront() != null) ? config.getStyles().getFront().get("academicYear") : null;
        if (academicYearPos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("academicYear"))) {
            String academicYear = student.getAcademicYear() != null ? student.getAcademicYear() : "2024-25";
            // hideAcademicYearLabel is not an element but a flag in hiddenElements; it drops the
            // Academic Year: prefix so only the bare year string prints.
            boolean hideLabel = config.getHiddenElements() != null && config.getHiddenElements().contains("hideAcademicYearLabel");
            String text = hideLabel ? academicYear : "Academic Year: " + academicYear;
            drawText(cb, text, academicYearPos.getX(), academicYearPos.getY(), academicYearStyle, 10, "#64748b", "700", "center", height_const);
        }

        // Field Blocks: DETAILS
        Position detailsPos = getPosition(config, "front", "details", 35, 310);
        TextStyle detailsStyle = (config.getStyles() != null && config.getStyles().getFront() != null) ? config.getStyles().getFront().get("details") : null;
        if (detailsPos != null && config.getFieldBlocks() != null) {
            try {
                // fieldBlocks is converted through Jackson into plain maps, so the block id, the
                // fields list and each field's key and label can be read without a typed model.
                // Only the first block whose id is details is used.
                List<java.util.Map<String, Object>> blocks = objectMapper.convertValue(config.getFieldBlocks(), new TypeReference<List<java.util.Map<String, Object>>>() {});
                java.util.Map<String, Object> frontBlock = null;
                for (java.util.Map<String, Object> b : blocks) {
                    if ("details".equals(b.get("id"))) {
                        frontBlock = b;
                        break;
                    }
                }
                if (frontBlock != null && frontBlock.get("fields") != null) {
                    @SuppressWarnings("unchecked")
                    List<java.util.Map<String, Object>> fields = (List<java.util.Map<String, Object>>) frontBlock.get("fields");
                    
                    int startX = detailsPos.getX();
                    int startY = detailsPos.getY();
                    
                    // The details style is turned into a generic map so its nested label and value
                    // entries can each become their own TextStyle. When the style or an entry is
                    // missing, the style stays null and drawText uses its defaults.
                    java.util.Map<String, Object> detailsMap = objectMapper.convertValue(detailsStyle, new TypeReference<java.util.Map<String, Object>>() {});
                    TextStyle labelStyle = null;
                    TextStyle valueStyle = null;
                    if (detailsMap != null) {
                        if (detailsMap.get("label") != null) {
                            labelStyle = objectMapper.convertValue(detailsMap.get("label"), TextStyle.class);
                        }
                        if (detailsMap.get("value") != null) {
                            valueStyle = objectMapper.convertValue(detailsMap.get("value"), TextStyle.class);
                        }
                    }
                    
                    // Each field becomes one row 22 points below the previous one, with the label
                    // at the block's x and the value 90 points to the right. With the default
                    // start (35,310), the third field's label sits at (35,354) and its value at
                    // (125,354).
                    for (int idx = 0; idx < fields.size(); idx++) {
                        java.util.Map<String, Object> field = fields.get(idx);
                        String key = (String) field.get("key");
                        String label = (String) field.get("label");
                        // If both label and key are null, toUpperCase throws and the surrounding
                        // catch abandons the remaining rows of this block.
                        if (label == null) label = key;
                        
                        String formattedLabel = label.toUpperCase();
                        // Any key of std, or any label containing std in any case, such as Std.,
                        // is printed as STD/CLASS.
                        if ("std".equalsIgnoreCase(key) || label.toLowerCase().contains("std")) {
                            formattedLabel = "STD/CLASS";
                        }
                        // Keys that getStudentValue does not know give an empty value, which
                        // drawText skips, so that row shows only its label.
                        String value = getStudentValue(key, student);
                        
                        int fieldY = startY + (idx * 22);
                        drawText(cb, formattedLabel, startX, fieldY, labelStyle, 9, "#94a3b8", "800", "left", height_const);
                        drawText(cb, value, startX + 90, fieldY, valueStyle, 11, "#334155", "800", "left", height_const);
                    }
                }
            } catch (Exception e) {
                // Errors stay inside this block, so a malformed fieldBlocks entry loses only the
                // details rows and the signature is still drawn.
                System.err.println("Failed to draw details block: " + e.getMessage());
            }
        }

        // Signature
        Position signaturePos = getPosition(config, "front", "signature", 175, 440);
        TextStyle signatureStyle = (config.getStyles() != null && config.getStyles().getFront() != null) ? config.getStyles().getFront().get("signature") : null;
        // The line and the label below are drawn even when the principal signature image is
        // missing; only hiding signature removes them.
        if (signaturePos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("signature"))) {
            float w = signatureStyle != null ? parseDimension(signatureStyle.getWidth(), 100f) : 100f;
            float h = signatureStyle != null ? parseDimension(signatureStyle.getHeight(), 32f) : 32f;
            String signatureUrl = student.getSchoolProfileDtos() != null ? student.getSchoolProfileDtos().getPrincipalSignature() : null;
            if (signatureUrl != null && !signatureUrl.trim().isEmpty()) {
                // The image is drawn 10 points shorter than the style height, leaving room between
                // it and the line.
                drawImage(cb, signatureUrl, signaturePos.getX(), signaturePos.getY(), w, h - 10, height_const);
            }
            
            // Draw signature line
            float lineY = height_const - signaturePos.getY() - (h - 4);
            // saveState and restoreState keep this stroke colour and the 1-point width local to
            // the line.
            cb.saveState();
            cb.setColorStroke(parseColor("#cbd5e1"));
            cb.setLineWidth(1f);
            cb.moveTo(signaturePos.getX(), lineY);
            cb.lineTo(signaturePos.getX() + w, lineY);
            cb.stroke();
            cb.restoreState();
            
            String label = config.getSignatureLabel() != null ? config.getSignatureLabel() : "Principal Signature";
            // The label's top is at 440+32-2 = 470, so with size 8 its baseline lands at
            // 504-470-8+1 = 27, just below the line at 36.
            drawText(cb, label.toUpperCase(), signaturePos.getX(), signaturePos.getY() + (int)h - 2, signatureStyle, 8, "#475569", "800", "center", height_const);
        }
    }

    /**
     * Paints the back in this order: background, logo, school name, back details rows, QR code
     * inside a white rounded box, school address. Styles and positions come only from the back
     * maps, while hiddenElements is shared with the front.
     */
    private void renderBackSide(PdfContentByte cb, com.solledex.NambaSchool.studentRegister.StudentIDDto student, IdCardDesignDto config, Color primaryColor) {
        drawTemplateBackground(cb, config.getTemplateId() != null ? config.getTemplateId().intValue() : 1, primaryColor);

        // Logo Reuse on Back
        Position backLogoPos = getPosition(config, "back", "logo", 30, 25);
        TextStyle backLogoStyle = (config.getStyles() != null && config.getStyles().getBack() != null) ? config.getStyles().getBack().get("logo") : null;
        if (backLogoPos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("logo"))) {
            float w = backLogoStyle != null ? parseDimension(backLogoStyle.getWidth(), 56f) : 56f;
            float h = backLogoStyle != null ? parseDimension(backLogoStyle.getHeight(), 56f) : 56f;
            String logoUrl = student.getSchoolProfileDtos() != null ? student.getSchoolProfileDtos().getLogo() : null;
            drawImage(cb, logoUrl, backLogoPos.getX(), backLogoPos.getY(), w, h, height_const);
        }

        // Back School Name
        Position backSchoolNamePos = getPosition(config, "back", "schoolName", 90, 40);
        TextStyle backSchoolNameStyle = (config.getStyles() != null && config.getStyles().getBack() != null) ? config.getStyles().getBack().get("schoolName") : null;
        if (backSchoolNamePos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("schoolName"))) {
            String schoolName = student.getSchoolProfileDtos() != null ? student.getSchoolProfileDtos().getSchoolName() : "Your School Name";
            drawText(cb, schoolName, backSchoolNamePos.getX(), backSchoolNamePos.getY(), backSchoolNameStyle, 18, "#1e293b", "900", "center", height_const);
        }

        // Field Blocks: DETAILS BACK
        Position backDetailsPos = getPosition(config, "back", "details_back", 35, 135);
        TextStyle backDetailsStyle = (config.getStyles() != null && config.getStyles().getBack() != null) ? config.getStyles().getBack().get("details_back") : null;
        if (backDetailsPos != null && config.getFieldBlocks() != null) {
            try {
                List<java.util.Map<String, Object>> blocks = objectMapper.convertValue(config.getFieldBlocks(), new TypeReference<List<java.util.Map<String, Object>>>() {});
                java.util.Map<String, Object> backBlock = null;
                for (java.util.Map<String, Object> b : blocks) {
                    if ("details_back".equals(b.get("id"))) {
                        backBlock = b;
                        break;
                    }
                }
                if (backBlock != null && backBlock.get("fields") != null) {
                    @SuppressWarnings("unchecked")
                    List<java.util.Map<String, Object>> fields = (List<java.util.Map<String, Object>>) backBlock.get("fields");
                    
                    int startX = backDetailsPos.getX();
                    int startY = backDetailsPos.getY();

                    java.util.Map<String, Object> detailsMap = objectMapper.convertValue(backDetailsStyle, new TypeReference<java.util.Map<String, Object>>() {});
                    TextStyle labelStyle = null;
                    TextStyle valueStyle = null;
                    if (detailsMap != null) {
                        if (detailsMap.get("label") != null) {
                            labelStyle = objectMapper.convertValue(detailsMap.get("label"), TextStyle.class);
                        }
                        if (detailsMap.get("value") != null) {
                            valueStyle = objectMapper.convertValue(detailsMap.get("value"), TextStyle.class);
                        }
                    }
                    
                    for (int idx = 0; idx < fields.size(); idx++) {
                        java.util.Map<String, Object> field = fields.get(idx);
                        String key = (String) field.get("key");
                        String label = (String) field.get("label");
                        if (label == null) label = key;
                        
                        String formattedLabel = label.toUpperCase();
                        String value = getStudentValue(key, student);
                        
                        int fieldY = startY + (idx * 22);
                        drawText(cb, formattedLabel, startX, fieldY, labelStyle, 9, "#94a3b8", "800", "left", height_const);
                        drawText(cb, value, startX + 90, fieldY, valueStyle, 11, "#334155", "800", "left", height_const);
                    }
                }
            } catch (Exception e) {
                System.err.println("Failed to draw back details: " + e.getMessage());
            }
        }

        // QR Code
        Position qrPos = getPosition(config, "back", "qrCode", 98, 285);
        TextStyle qrStyle = (config.getStyles() != null && config.getStyles().getBack() != null) ? config.getStyles().getBack().get("qrCode") : null;
        if (qrPos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("qrCode"))) {
            float w = qrStyle != null ? parseDimension(qrStyle.getWidth(), 128f) : 128f;
            float h = qrStyle != null ? parseDimension(qrStyle.getHeight(), 128f) : 128f;
            
            // Converts the top-based position to the box's bottom edge; the defaults give
            // 504-285-128 = 91.
            float pdfQrY = height_const - qrPos.getY() - h;
            
            // The white rounded box is filled and outlined first, so the QR image added next sits
            // on top of it.
            cb.saveState();
            cb.setColorFill(Color.WHITE);
            cb.setColorStroke(parseColor("#f1f5f9"));
            cb.setLineWidth(1f);
            cb.roundRectangle(qrPos.getX(), pdfQrY, w, h, 20f);
            cb.fillStroke();
            cb.restoreState();

            // A missing or empty QR string falls back to the student's id, so a code is still
            // printed.
            String qrValue = (student.getQrCode() != null && !student.getQrCode().isEmpty()) ? student.getQrCode() : String.valueOf(student.getId());
            // The bitmap is encoded at the inner size, inset 16 points on every side; a 128-point
            // box gives a 96 by 96 image scaled to 96 points. A box narrower than 32 points gives
            // a negative size, encoding fails, and only the empty box remains.
            byte[] qrBytes = generateQrCodeBytes(qrValue, (int)(w - 32), (int)(h - 32));
            if (qrBytes != null) {
                try {
                    Image qrImg = Image.getInstance(qrBytes);
                    qrImg.setAbsolutePosition(qrPos.getX() + 16, pdfQrY + 16);
                    qrImg.scaleAbsolute(w - 32, h - 32);
                    cb.addImage(qrImg);
                } catch (Exception e) {
                    // A failure to build the image is printed, and the empty box stays on the
                    // card.
                    e.printStackTrace();
                }
            }
        }

        // School Address
        Position addressPos = getPosition(config, "back", "address", 20, 435);
        TextStyle addressStyle = (config.getStyles() != null && config.getStyles().getBack() != null) ? config.getStyles().getBack().get("address") : null;
        if (addressPos != null && (config.getHiddenElements() == null || !config.getHiddenElements().contains("address"))) {
            // Unlike the school name, a profile with a null address also gets the placeholder
            // text.
            String schoolAddress = (student.getSchoolProfileDtos() != null && student.getSchoolProfileDtos().getSchoolAddress() != null) ? student.getSchoolProfileDtos().getSchoolAddress() : "School Address Not Found";
            
            // Same label and value split as the details blocks: the address style holds nested
            // label and value styles.
            java.util.Map<String, Object> addressMap = objectMapper.convertValue(addressStyle, new TypeReference<java.util.Map<String, Object>>() {});
            TextStyle labelStyle = null;
            TextStyle valueStyle = null;
            if (addressMap != null) {
                if (addressMap.get("label") != null) {
                    labelStyle = objectMapper.convertValue(addressMap.get("label"), TextStyle.class);
                }
                if (addressMap.get("value") != null) {
                    valueStyle = objectMapper.convertValue(addressMap.get("value"), TextStyle.class);
                }
            }
            // With the heading shown, the address prints 18 points below it; with
            // hideSchoolAddressLabel set, the address moves up to the element's own y.
            boolean hideLabel = config.getHiddenElements() != null && config.getHiddenElements().contains("hideSchoolAddressLabel");
            if (!hideLabel) {
                drawText(cb, "SCHOOL ADDRESS", addressPos.getX(), addressPos.getY(), labelStyle, 9, "#94a3b8", "700", "center", height_const);
                drawText(cb, schoolAddress, addressPos.getX(), addressPos.getY() + 18, valueStyle, 10, "#64748b", "700", "center", height_const);
            } else {
                drawText(cb, schoolAddress, addressPos.getX(), addressPos.getY(), valueStyle, 10, "#64748b", "700", "center", height_const);
            }
        }
    }

    /**
     * Color.decode accepts forms such as #rrggbb, 0x-prefixed hex and plain decimal. Null, empty
     * or unparsable input such as red gives black instead of an exception.
     */
    private Color parseColor(String hex) {
        if (hex == null || hex.isEmpty()) return Color.BLACK;
        try {
            return Color.decode(hex);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Strips every ASCII letter before parsing, so 56px gives 56 and 12.5pt gives 12.5. Strings
     * such as auto or 50% fail to parse and return the default.
     */
    private float parseDimension(String dim, float defaultVal) {
        if (dim == null || dim.trim().isEmpty()) return defaultVal;
        try {
            String clean = dim.replaceAll("[a-zA-Z]", "").trim();
            return Float.parseFloat(clean);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Draws one line of text whose y is the top of the text box measured from the page top. Style
     * values override the defaults only when set: a font size above zero and non-blank colour,
     * alignment and weight strings. Null or blank text draws nothing.
     */
    private void drawText(PdfContentByte cb, String text, float x, float y, TextStyle style, int defaultSize, String defaultColor, String defaultWeight, String defaultAlign, float canvasHeight) {
        if (text == null || text.trim().isEmpty()) return;
        int fontSize = (style != null && style.getFontSize() > 0) ? style.getFontSize() : defaultSize;
        Color color = parseColor((style != null && style.getColor() != null && !style.getColor().trim().isEmpty()) ? style.getColor() : defaultColor);
        String alignStr = (style != null && style.getTextAlign() != null && !style.getTextAlign().trim().isEmpty()) ? style.getTextAlign() : defaultAlign;
        String weight = (style != null && style.getFontWeight() != null && !style.getFontWeight().trim().isEmpty()) ? style.getFontWeight() : defaultWeight;
        
        // The width is used only to find the alignment anchor, and the text is not wrapped or
        // clipped to it. With the default 284, centred text at x=20 anchors at 162, the middle of
        // the 324-point card, and right-aligned text anchors at x+284.
        float elementWidth = style != null ? parseDimension(style.getWidth(), 284f) : 284f;

        int align = Element.ALIGN_LEFT;
        float targetX = x;
        if ("center".equalsIgnoreCase(alignStr)) {
            align = Element.ALIGN_CENTER;
            targetX = x + (elementWidth / 2f);
        } else if ("right".equalsIgnoreCase(alignStr)) {
            align = Element.ALIGN_RIGHT;
            targetX = x + elementWidth;
        }

        try {
            BaseFont bf;
            // Only bold, 800 and 900 choose Helvetica Bold; any other weight, including the 700
            // used for the academic year and address, uses regular Helvetica.
            if ("bold".equalsIgnoreCase(weight) || "800".equalsIgnoreCase(weight) || "900".equalsIgnoreCase(weight)) {
                bf = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
            } else {
                bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            }
            cb.beginText();
            cb.setFontAndSize(bf, fontSize);
            cb.setColorFill(color);
            // Convert the top-based y into a PDF baseline position
            float targetY = canvasHeight - y - fontSize + 1.0f;
            cb.showTextAligned(align, text, targetX, targetY, 0);
            cb.endText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places an image with its top-left corner at a top-based (x,y), stretched to exactly width by
     * height without keeping the aspect ratio. Strings starting with data:image are Base64-decoded
     * from after the first comma; any other string must be an http or https URL. Failures are
     * logged and nothing is drawn.
     */
    private void drawImage(PdfContentByte cb, String urlStr, float x, float y, float width, float height, float canvasHeight) {
        if (urlStr == null || urlStr.trim().isEmpty()) return;
        try {
            Image img;
            if (urlStr.startsWith("data:image")) {
                String base64Data = urlStr.substring(urlStr.indexOf(",") + 1);
                byte[] bytes = Base64.getDecoder().decode(base64Data);
                img = Image.getInstance(bytes);
            } else {
                img = Image.getInstance(toImageUrl(urlStr));
            }
            img.scaleAbsolute(width, height);
            // The top-based y becomes the image's bottom edge in PDF coordinates.
            float targetY = canvasHeight - y - height;
            img.setAbsolutePosition(x, targetY);
            cb.addImage(img);
        } catch (Exception e) {
            System.err.println("Failed to draw image from: " + urlStr + " due to " + e.getMessage());
        }
    }

    /**
     * Draws the image clipped to a rounded rectangle, then strokes a 3-point white outline over
     * the same shape. If anything throws, it falls back to drawImage, which loads the image again;
     * a source that failed to load will fail there too and only be logged.
     */
    private void drawRoundedImage(PdfContentByte cb, String urlStr, float x, float y, float width, float height, float borderRadius, float canvasHeight) {
        if (urlStr == null || urlStr.trim().isEmpty()) return;
        try {
            Image img;
            if (urlStr.startsWith("data:image")) {
                String base64Data = urlStr.substring(urlStr.indexOf(",") + 1);
                byte[] bytes = Base64.getDecoder().decode(base64Data);
                img = Image.getInstance(bytes);
            } else {
                img = Image.getInstance(toImageUrl(urlStr));
            }
            float pdfY = canvasHeight - y - height;
            
            cb.saveState();
            // clip marks the rounded path as the clipping area, and newPath ends the path without
            // painting it; the surrounding saveState and restoreState limit the clip to this
            // image.
            cb.roundRectangle(x, pdfY, width, height, borderRadius);
            cb.clip();
            cb.newPath();

            img.scaleAbsolute(width, height);
            img.setAbsolutePosition(x, pdfY);
            cb.addImage(img);

            cb.restoreState();

            // Draw white border outline
            cb.saveState();
            cb.setColorStroke(Color.WHITE);
            cb.setLineWidth(3f);
            cb.roundRectangle(x, pdfY, width, height, borderRadius);
            cb.stroke();
            cb.restoreState();

        } catch (Exception e) {
            System.err.println("Failed to draw rounded image: " + e.getMessage());
            drawImage(cb, urlStr, x, y, width, height, canvasHeight);
        }
    }

    /**
     * Accepts only http and https. Other schemes such as file or ftp throw MalformedURLException,
     * and strings with no known scheme already throw from the URL constructor.
     */
    private URL toImageUrl(String urlStr) throws java.net.MalformedURLException {
        URL url = new URL(urlStr.trim());
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new java.net.MalformedURLException("Unsupported image URL scheme: " + protocol);
        }
        return url;
    }

    /**
     * Encodes the text as a QR BitMatrix of the requested pixel size and writes it out as PNG
     * bytes. Any encoding or writing failure returns null, which the caller treats as no image.
     */
    private byte[] generateQrCodeBytes(String text, int width, int height) {
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height);
            ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(bitMatrix, "PNG", pngOutputStream);
            return pngOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a field key to display text for the details rows, with several keys sharing one value:
     * std and className, rollNo and admissionNumber, dob and dateOfBirth, contactNumber and
     * mobile. Known fields with no data give N/A, and unknown keys give an empty string.
     */
    private String getStudentValue(String key, com.solledex.NambaSchool.studentRegister.StudentIDDto student) {
        if (student == null || key == null) return "";
        switch (key) {
            case "studentName":
                return (student.getFirstName() + " " + (student.getLastName() != null ? student.getLastName() : "")).trim();
            case "std":
            case "className":
                return student.getClassName() != null ? student.getClassName() : "N/A";
            case "rollNo":
            case "admissionNumber":
                return student.getAdmissionNumber() != null ? student.getAdmissionNumber() : "N/A";
            case "dob":
            case "dateOfBirth":
                String rawDob = student.getDateOfBirth();
                // A year-first date such as 2010-05-17 is reordered to 17-05-2010; anything else,
                // such as 17/05/2010 or 17-05-2010, is returned unchanged.
                if (rawDob != null && rawDob.contains("-")) {
                    String[] parts = rawDob.split("-");
                    if (parts.length == 3 && parts[0].length() == 4) {
                        return parts[2] + "-" + parts[1] + "-" + parts[0];
                    }
                }
                return rawDob != null ? rawDob : "N/A";
            case "fatherName":
                return student.getFatherName() != null ? student.getFatherName() : "N/A";
            case "motherName":
                return student.getMotherName() != null ? student.getMotherName() : "N/A";
            case "bloodGroup":
                return student.getBloodGroup() != null ? student.getBloodGroup() : "N/A";
            case "contactNumber":
            case "mobile":
                return student.getMobile() != null ? String.valueOf(student.getMobile()) : "N/A";
            case "academicYear":
                return student.getAcademicYear() != null ? student.getAcademicYear() : "N/A";
            case "studentAddress":
                // Only the first address is used, joined as address, city, state - postcode;
                // missing parts become empty strings but keep their separators.
                if (student.getAddresses() != null && !student.getAddresses().isEmpty()) {
                    com.solledex.NambaSchool.teacher.AddressesDto addr = student.getAddresses().get(0);
                    return (addr.getAddress() != null ? addr.getAddress() : "") + ", " +
                           (addr.getCity() != null ? addr.getCity() : "") + ", " +
                           (addr.getState() != null ? addr.getState() : "") + " - " +
                           (addr.getPostalcode() != null ? addr.getPostalcode() : "");
                }
                return "No address provided";
            default:
                return "";
        }
    }

    /**
     * Page height in points, shared by every coordinate conversion from top-based positions.
     */
    private static final int height_const = 504;

    // --- OPACITY HELPER ---
    private void setFillOpacity(PdfContentByte cb, float opacity) {
        PdfGState gs = new PdfGState();
        gs.setFillOpacity(opacity);
        cb.setGState(gs);
    }

    // --- QUADRATIC CURVE APPROXIMATOR ---
    private void quadraticCurveTo(PdfContentByte cb, float x0, float y0, float x1, float y1, float x2, float y2) {
        float cx1 = x0 + 2.0f * (x1 - x0) / 3.0f;
        float cy1 = y0 + 2.0f * (y1 - y0) / 3.0f;
        float cx2 = x2 + 2.0f * (x1 - x2) / 3.0f;
        float cy2 = y2 + 2.0f * (y1 - y2) / 3.0f;
        cb.curveTo(cx1, cy1, cx2, cy2, x2, y2);
    }

    // --- MAIN TEMPLATE BACKGROUND DRAWER ---
    private void drawTemplateBackground(PdfContentByte cb, int templateId, Color primaryColor) {
        float width = 324f;
        float height = height_const;

        // Reset to full opacity
        PdfGState gsOpaque = new PdfGState();
        gsOpaque.setFillOpacity(1.0f);
        cb.setGState(gsOpaque);
        cb.setColorFill(primaryColor);

        switch (templateId) {
            case 1:
                setFillOpacity(cb, 0.1f);
                cb.moveTo(0, height); cb.lineTo(width, height); cb.lineTo(width, height - 150); cb.lineTo(0, height - 250); cb.closePath(); cb.fill();
                cb.setGState(gsOpaque);
                cb.moveTo(0, height); cb.lineTo(150, height); cb.lineTo(0, height - 150); cb.closePath(); cb.fill();
                setFillOpacity(cb, 0.05f);
                cb.circle(300, height - 50, 80); cb.fill();
                setFillOpacity(cb, 0.1f);
                cb.moveTo(0, 0); cb.lineTo(width, 0); cb.lineTo(width, 54); cb.lineTo(0, 104); cb.closePath(); cb.fill();
                break;

            case 2:
                setFillOpacity(cb, 0.05f);
                // A full-page shape whose top and bottom edges are curves dipping 100 points
                // inward at the centre, filled at 5 percent opacity.
                cb.moveTo(0, height); quadraticCurveTo(cb, 0, height, width/2, height - 100, width, height); cb.lineTo(width, 0); quadraticCurveTo(cb, width, 0, width/2, 100, 0, 0); cb.closePath(); cb.fill();
                cb.setGState(gsOpaque);
                cb.moveTo(0, height); quadraticCurveTo(cb, 0, height, 100, height - 50, 0, height - 150); cb.closePath(); cb.fill();
                setFillOpacity(cb, 0.1f);
                cb.circle(width, 0, 100); cb.fill();
                cb.setGState(gsOpaque);
                cb.moveTo(width, height); cb.lineTo(width - 74, height); quadraticCurveTo(cb, width - 74, height, width, height - 100, width, height - 150); cb.closePath(); cb.fill();
                break;

            case 3:
                cb.setGState(gsOpaque);
                // Inset rounded border
                cb.setLineWidth(2f);
                cb.setColorStroke(primaryColor);
                // The border is inset 10 points on every side with 15-point corners; line width 2
                // is not restored afterwards and stays in effect for later strokes that do not set
                // their own width.
                cb.roundRectangle(10, 10, width - 20, height - 20, 15);
                cb.stroke();
                
                // Filled corner triangles
                cb.moveTo(0, height); cb.lineTo(100, height); cb.lineTo(0, height - 100); cb.closePath(); cb.fill();
                cb.moveTo(width, height); cb.lineTo(width - 100, height); cb.lineTo(width, height - 100); cb.closePath(); cb.fill();
                cb.moveTo(0, 0); cb.lineTo(100, 0); cb.lineTo(0, 100); cb.closePath(); cb.fill();
                cb.moveTo(width, 0); cb.lineTo(width - 100, 0); cb.lineTo(width, 100); cb.closePath(); cb.fill();
                break;

            case 4:
                cb.setGState(gsOpaque);
                cb.moveTo(0, height); cb.lineTo(width, height); cb.lineTo(width, height - 120); quadraticCurveTo(cb, width, height - 120, width/2, height - 180, 0, height - 120); cb.closePath(); cb.fill();
                setFillOpacity(cb, 0.3f);
                cb.moveTo(0, height - 130); quadraticCurveTo(cb, 0, height - 130, width/2, height - 190, width, height - 130); cb.lineTo(width, height - 140); quadraticCurveTo(cb, width, height - 140, width/2, height - 200, 0, height - 140); cb.closePath(); cb.fill();
                setFillOpacity(cb, 0.1f);
                cb.roundRectangle(20, 24, width - 40, 30, 15); cb.fill();
                break;

            case 5:
                setFillOpacity(cb, 0.1f);
                cb.circle(0, height, 200); cb.fill();
                setFillOpacity(cb, 0.05f);
                cb.circle(width, height - 250, 100); cb.fill();
                cb.setGState(gsOpaque);
                cb.moveTo(0, 0); quadraticCurveTo(cb, 0, 0, width/2, 100 + 4, width, 0); cb.closePath(); cb.fill();
                break;

            case 6:
                cb.setGState(gsOpaque);
                cb.rectangle(0, height - 180, width, 180); cb.fill();
                setFillOpacity(cb, 0.5f);
                cb.moveTo(0, height - 180); cb.lineTo(width, height - 180); cb.lineTo(width, height - 220); cb.closePath(); cb.fill();
                break;

            case 7:
                cb.setGState(gsOpaque);
                cb.moveTo(0, height); cb.lineTo(width, height); cb.lineTo(width, height - 100); cb.lineTo(0, height - 200); cb.closePath(); cb.fill();
                setFillOpacity(cb, 0.1f);
                cb.moveTo(width, 0); cb.lineTo(0, 0); cb.lineTo(0, 100); cb.lineTo(width, 200); cb.closePath(); cb.fill();
                break;

            case 8:
                cb.setGState(gsOpaque);
                cb.circle(width, height, 150); cb.fill();
                setFillOpacity(cb, 0.2f);
                cb.circle(0, 0, 120); cb.fill();
                setFillOpacity(cb, 0.03f);
                cb.circle(width/2, height/2, 200); cb.fill();
                break;

            case 9:
                cb.setGState(gsOpaque);
                cb.rectangle(0, 0, 10, height); cb.fill();
                setFillOpacity(cb, 0.3f);
                cb.rectangle(20, 0, 5, height); cb.fill();
                cb.setGState(gsOpaque);
                cb.moveTo(width, height); cb.lineTo(width - 174, height); cb.lineTo(width, height - 150); cb.closePath(); cb.fill();
                setFillOpacity(cb, 0.1f);
                cb.moveTo(width, 0); cb.lineTo(width - 174, 0); cb.lineTo(width, 150); cb.closePath(); cb.fill();
                break;

            case 10: // Dark background
                cb.setGState(gsOpaque);
                // Template 10 first fills the whole page with a fixed dark colour, then switches
                // the fill back to primaryColor for the bands.
                cb.setColorFill(Color.decode("#0f172a"));
                cb.rectangle(0, 0, width, height);
                cb.fill();
                
                cb.setColorFill(primaryColor);
                cb.moveTo(0, height); cb.lineTo(width, height); cb.lineTo(width, height - 5); cb.lineTo(0, height - 100); cb.closePath(); cb.fill();
                cb.moveTo(0, 0); cb.lineTo(width, 0); cb.lineTo(width, 5); cb.lineTo(0, 100); cb.closePath(); cb.fill();
                // The 0.2 fill opacity does not apply to the circle below, because it is stroked,
                // not filled.
                setFillOpacity(cb, 0.2f);
                cb.setColorStroke(primaryColor);
                cb.setLineWidth(1f);
                cb.circle(width/2, height/2, 150);
                cb.stroke();
                break;

            default:
                cb.setGState(gsOpaque);
                cb.moveTo(0, height);
                // The default draws a solid top band whose lower edge is a cubic curve, a faint
                // band under it, and a very faint wave along the bottom edge.
                cb.curveTo(120, height - 120, width - 120, height - 30, width, height - 100);
                cb.lineTo(width, height);
                cb.lineTo(0, height);
                cb.closePath();
                cb.fill();
                
                setFillOpacity(cb, 0.1f);
                cb.moveTo(0, height - 100);
                cb.curveTo(120, height - 200, width - 120, height - 110, width, height - 180);
                cb.lineTo(width, height - 100);
                cb.curveTo(width - 120, height - 30, 120, height - 120, 0, height);
                cb.closePath();
                cb.fill();
                
                setFillOpacity(cb, 0.05f);
                cb.moveTo(width, 0);
                cb.curveTo(width - 120, 100, 120, 0, 0, 64);
                cb.lineTo(0, 0);
                cb.lineTo(width, 0);
                cb.closePath();
                cb.fill();
                break;
        }
        // Reset opacity back to full for subsequent rendering calls
        cb.setGState(gsOpaque);
    }
}
