/*
 * Spring service that creates, updates, reads, filters and deletes notice-board notices, turning
 * NoticeDto into Notice entities through NoticeMapper and back. After saving, save fans the notice
 * out by target role: parents of students in the chosen class assignments get pushes through
 * NotificationService, and teacher and other roles get Firebase pushes sent to each device
 * registered for the role. The ids it gathers along the way get in-app records through
 * NotificationHelper. The list methods load notices from NoticeRepository, filter them in memory
 * by active state, expiry and an optional time window, then map them. Failures come back as
 * ApplicationResponse.error results rather than escaping to callers.
 */
package com.solledex.NambaSchool.NoticeBoard;

import com.google.firebase.messaging.Message;
import com.google.firebase.messaging.Notification;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.Notification.FirebaseMessagingProvider;
import com.solledex.NambaSchool.Notification.NotificationService;
import com.solledex.NambaSchool.Notification.UserDevice;
import com.solledex.NambaSchool.Notification.UserDeviceRepository;
import com.solledex.NambaSchool.NotificationAlert.NotificationHelper;
import com.solledex.NambaSchool.NotificationAlert.NotificationType;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.user.ParentStudentMappingRepository;
import com.solledex.NambaSchool.user.Role;

import jakarta.transaction.Transactional;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Stateless service bean whose collaborators are all field-injected; no mutable state is shared
 * between calls.
 */
@Service
public class NoticeServiceImpl implements NoticeService {

    @Autowired
    private NoticeRepository repository;
    @Autowired
    private StudentClassAssignmentRepository studentClassRepository;
	
	@Autowired
	private TeacherRepository teacherRepository;

    @Autowired
    private AcademicYearRepository academicYearRepository;
    
    @Autowired
    private ClassEntityRepository classRepository;
    
    @Autowired
	private NotificationHelper notificationHelper;
    
    @Autowired
    private AcademicClassAssignmentRepository academicClassAssignmentRepository;
    
    @Autowired
    private NotificationService notificationService;
    
    @Autowired
    private UserDeviceRepository userDeviceRepository;
    @Autowired
    private ParentStudentMappingRepository parentStudentMappingRepository;

    @Autowired
    private FirebaseMessagingProvider messagingProvider;

    /**
     * Persists the notice first, then runs all notification work inside its own try, so a push or
     * notification failure is only printed and the notice still counts as created. An unknown
     * academic year id throws before anything is saved, and the outer catch turns that into an
     * error response.
     */
    @Override
    @Transactional
    public ApplicationResponse<NoticeDto> save(NoticeDto dto) {
        try {
            // Stays null when no year id is given, and the mapper receives null.
            AcademicYear academicYear = null;
            if (dto.getAcademicYearId() != null) {
                academicYear = academicYearRepository.findById(dto.getAcademicYearId())
                        .orElseThrow(() -> new RuntimeException("Academic Year not found"));
            }
            List<AcademicClassAssignment> assignments = null;
            // Assignments stay null for a null or empty id list; findAllById returns only the ids
            // that exist, so unknown class ids are dropped silently.
            if (dto.getAcademicClassId() != null && !dto.getAcademicClassId().isEmpty()) {
                assignments = academicClassAssignmentRepository.findAllById(dto.getAcademicClassId());
            }
            Notice entity = NoticeMapper.toEntity(dto, academicYear, assignments);

            Notice saved = repository.save(entity);

            try {

                // Collects recipients for in-app records; it may mix student ids and teacher ids
                // and is deduplicated only after all roles are handled.
                List<Long> userIds = new java.util.ArrayList<>();

                // With no roles, no pushes are sent and no in-app notification is created.
                if (dto.getRoles() != null) {
                    for (Role role : dto.getRoles()) {
                        switch (role) {
                            case PARENTS -> {
                                // PARENTS with no class assignments on the saved notice does
                                // nothing.
                                if (saved.getAcademicClassAssignments() != null &&
                                        !saved.getAcademicClassAssignments().isEmpty()) {

                                    List<Long> acaIds = saved.getAcademicClassAssignments()
                                            .stream()
                                            .map(AcademicClassAssignment::getId)
                                            .toList();

                                    // Student ids go into userIds, so the in-app records target
                                    // students while the pushes just below target their parents.
                                    List<Long> students =
                                            studentClassRepository.findStudentIdsByAcademicClassAssignmentIds(acaIds);

                                    userIds.addAll(students);

                                    // push to the parents mapped to these students
                                    if (!students.isEmpty()) {
                                        // distinct stops a parent with several children in the
                                        // targeted classes from being pushed twice; students 5 and
                                        // 6 both mapped to parent 9 give [9].
                                        List<Long> parentUserIds = parentStudentMappingRepository
                                                .findByStudent_IdIn(students)
                                                .stream()
                                                .map(mapping -> mapping.getParent().getId())
                                                .distinct()
                                                .toList();

                                        if (!parentUserIds.isEmpty()) {
                                            notificationService.sendToUsers(
                                                    parentUserIds,
                                                    saved.getTitle(),
                                                    saved.getDescription()
                                            );
                                        }
                                    }
                                }
                            }
                            case TEACHER -> {
                                // Adds every teacher whose status is true, whatever classes the
                                // notice targets, then also pushes to all active teacher devices.
                                userIds.addAll(teacherRepository.findByStatusTrue().stream().map(t -> t.getId()).toList());
                                sendPushToRoleDevices(Role.TEACHER, saved.getTitle(), saved.getDescription());
                            }
                            // CLIENT only pushes and adds no ids, so a CLIENT-only notice creates
                            // no in-app record.
                            case CLIENT -> {
                                sendPushToRoleDevices(Role.CLIENT, saved.getTitle(), saved.getDescription());
                            }
                            // Any other role is handled like CLIENT: device pushes only, no ids.
                            default -> {
                                // other roles -> broadcast to role-registered devices
                                sendPushToRoleDevices(role, saved.getTitle(), saved.getDescription());
                            }
                        }
                    }
                }

                // Drops null ids and duplicates; [3, null, 3, 7] becomes [3, 7]. The result of
                // toList() cannot be modified.
                userIds = userIds.stream()
                        .filter(Objects::nonNull)
                        .distinct()
                        .toList();

                // Skipped when nobody was collected, for example a CLIENT-only notice.
                if (!userIds.isEmpty()) {
                    notificationHelper.createNotification(
                            saved.getTitle(),
                            saved.getDescription(),
                            NotificationType.NOTICE_BOARD,
                            saved.getId(),
                            userIds,
                            "NOTICE"
                    );
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when the notification block failed, because that block only prints its
            // exception.
            return ApplicationResponse.success(
                    "Notice created successfully",
                    NoticeMapper.toDto(saved)
            );
        } catch (Exception e) {
            // Covers a missing academic year and any mapping or save failure.
            return ApplicationResponse.error("Error creating notice: " + e.getMessage());
        }
    }

    /**
     * Overwrites title, description, roles, priority and isActive with the DTO values even when
     * they are null, but changes dates and academic year only when supplied. Images and class
     * assignments are replaced outright. No notifications are sent. Any exception marks the
     * transaction rollback-only and returns an error.
     */
    @Override
    @Transactional
    public ApplicationResponse<NoticeDto> update(Long id, NoticeDto dto) {
        try {
            Notice existing = repository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Notice not found"));

            existing.setTitle(dto.getTitle());
            existing.setDescription(dto.getDescription());
            existing.setRoles(dto.getRoles());
            existing.setPriority(dto.getPriority());
            existing.setIsActive(dto.getIsActive());

            // LocalDate.parse expects ISO yyyy-MM-dd; any other format throws, which leads to the
            // rollback below.
            if (dto.getStartDate() != null)
                existing.setStartDate(LocalDate.parse(dto.getStartDate()));

            // A null end date keeps the stored one, so this method cannot clear an end date.
            if (dto.getEndDate() != null)
                existing.setEndDate(LocalDate.parse(dto.getEndDate()));

            if (dto.getAcademicYearId() != null) {
                AcademicYear year = academicYearRepository.findById(dto.getAcademicYearId())
                        .orElseThrow(() -> new RuntimeException("Academic Year not found"));
                existing.setAcademicYear(year);
            }

            // ✅ Update images (clear and set new)
            existing.getImages().clear();
            if (dto.getImageUrls() != null) {
                List<NoticeImage> images = dto.getImageUrls().stream()
                        .map(url -> {
                            NoticeImage img = new NoticeImage();
                            img.setImageUrl(url);
                            // Sets the back-reference so each new image row points at this notice.
                            img.setNotice(existing);
                            return img;
                        }).toList();
                existing.getImages().addAll(images);
            }
            // ✅ Update class assignments
            if (dto.getAcademicClassId() != null) {
                List<AcademicClassAssignment> assignments = academicClassAssignmentRepository
                        .findAllById(dto.getAcademicClassId());
                existing.setAcademicClassAssignments(assignments);
            } else {
                existing.setAcademicClassAssignments(new ArrayList<>());
            }
            Notice updated = repository.save(existing);

            return ApplicationResponse.success(
                    "Notice updated successfully",
                    NoticeMapper.toDto(updated));
        } catch (Exception e) {
            // Needed because the exception is caught here: without it, changes already made to the
            // managed entity could still be flushed when the transaction commits.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Error updating notice: " + e.getMessage());
        }
    }

    /**
     * A missing id returns an error whose message is just "Notice not found".
     */
    @Override
    public ApplicationResponse<NoticeDto> findById(Long id) {
        try {
            Notice notice = repository
                    .findById(id)
                    .orElseThrow(() -> new RuntimeException("Notice not found"));
            return ApplicationResponse.success(
                    "Notice fetched successfully",
                    NoticeMapper.toDto(notice));
        } catch (Exception e) {
            return ApplicationResponse.error(e.getMessage());
        }
    }

    /**
     * No time filter, so every notice of the year is returned.
     */
    @Override
    public ApplicationResponse<List<NoticeDto>> findAll(Long academicYearId) {
        return findAll(academicYearId, null, null, null);
    }

    /**
     * Unlike the role and class lookups, this one keeps inactive and expired notices; only the
     * optional time filter applies.
     */
    @Override
    public ApplicationResponse<List<NoticeDto>> findAll(Long academicYearId, String filterType, String startDate,
            String endDate) {
        try {
            List<Notice> notices = repository.findByAcademicYearId(academicYearId);
            LocalDateTime now = LocalDateTime.now();

            List<NoticeDto> list = notices.stream()
                    .filter(n -> {
                        // A null or empty filterType keeps every notice.
                        if (filterType == null || filterType.isEmpty())
                            return true;
                        if ("24hours".equalsIgnoreCase(filterType) || "last24hrs".equalsIgnoreCase(filterType)
                                || "last24hours".equalsIgnoreCase(filterType)) {
                            // The window rolls back from the current time, so at 10:00 it keeps
                            // notices created after 10:00 the previous day. Notices without
                            // createdAt are dropped.
                            return n.getCreatedAt() != null && n.getCreatedAt().isAfter(now.minusHours(24));
                        }
                        if ("7days".equalsIgnoreCase(filterType) || "last7days".equalsIgnoreCase(filterType)) {
                            return n.getCreatedAt() != null && n.getCreatedAt().isAfter(now.minusDays(7));
                        }
                        // Compares the notice start date, falling back to its creation date,
                        // against both bounds inclusively. With a range from the 1st to the 10th,
                        // a notice starting on the 10th is kept and one starting on the 11th is
                        // dropped. Either bound may be left open.
                        if ("custom".equalsIgnoreCase(filterType)) {
                            // The bounds are parsed inside the filter, once per notice: a
                            // malformed date fails the whole call through the outer catch, but
                            // with no notices nothing is parsed and success comes back.
                            LocalDate customStart = (startDate != null && !startDate.isEmpty()) ? LocalDate.parse(startDate)
                                    : null;
                            LocalDate customEnd = (endDate != null && !endDate.isEmpty()) ? LocalDate.parse(endDate) : null;
                            LocalDate noticeDate = (n.getStartDate() != null) ? n.getStartDate()
                                    : (n.getCreatedAt() != null ? n.getCreatedAt().toLocalDate() : null);
                            if (noticeDate == null)
                                return false;
                            if (customStart != null && noticeDate.isBefore(customStart))
                                return false;
                            if (customEnd != null && noticeDate.isAfter(customEnd))
                                return false;
                        }
                        // Also reached for an unrecognised filterType, which therefore filters
                        // nothing.
                        return true;
                    })
                    .map(NoticeMapper::toDto)
                    .collect(Collectors.toList());

            return ApplicationResponse.success(
                    "Notices fetched successfully",
                    list);
        } catch (Exception e) {
            return ApplicationResponse.error("Error fetching notices: " + e.getMessage());
        }
    }

    /**
     * Clears both collections, saves, then deletes, all inside one transaction; a missing id
     * returns an error before anything changes.
     */
    @Override
    @Transactional
    public ApplicationResponse<String> deleteById(Long id) {
        try {
            Notice notice = repository.findById(id)
                    .orElseThrow(() -> new RuntimeException("Notice not found"));

            // Explicitly clear collections
            if (notice.getImages() != null)
                notice.getImages().clear();
            if (notice.getAcademicClassAssignments() != null)
                notice.getAcademicClassAssignments().clear();

            // Save first to apply clearing
            repository.save(notice);

            // Then delete the entity
            repository.delete(notice);

            // Success carries null data.
            return ApplicationResponse.success("Notice deleted successfully", null);
        } catch (Exception e) {
            return ApplicationResponse.error("Error deleting notice: " + e.getMessage());
        }
    }

    /**
     * Applies no filters at all, including inactive and expired notices.
     */
    @Override
    public ApplicationResponse<List<NoticeDto>> findByAcademicYearId(Long academicYearId) {
        try {
            List<NoticeDto> list = repository.findByAcademicYearId(academicYearId)
                    .stream()
                    .map(NoticeMapper::toDto)
                    .toList();
            return ApplicationResponse.success(
                    "Notices fetched by academic year",
                    list);
        } catch (Exception e) {
            return ApplicationResponse.error("Error fetching notices: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<NoticeDto>> findByRole(Role role) {
        // Uses no time filter but still hides inactive and expired notices.
        return findByRole(role, null, null, null);
    }

    /**
     * Runs the same time filter as findAll after first removing inactive and expired notices.
     */
    @Override
    public ApplicationResponse<List<NoticeDto>> findByRole(Role role, String filterType, String startDate,
            String endDate) {
        try {
            List<Notice> notices = repository.findByRole(role);
            LocalDate today = LocalDate.now();
            LocalDateTime now = LocalDateTime.now();

            List<NoticeDto> list = notices.stream()
                    .filter(n -> n.getIsActive() == null || n.getIsActive())
                    .filter(n -> n.getEndDate() == null || !n.getEndDate().isBefore(today))
                    .filter(n -> {
                        if (filterType == null || filterType.isEmpty())
                            return true;
                        // Same rolling-window rule as findAll: notices without createdAt are
                        // excluded.
                        if ("24hours".equalsIgnoreCase(filterType) || "last24hrs".equalsIgnoreCase(filterType)
                                || "last24hours".equalsIgnoreCase(filterType)) {
                            return n.getCreatedAt() != null && n.getCreatedAt().isAfter(now.minusHours(24));
                        }
                        if ("7days".equalsIgnoreCase(filterType) || "last7days".equalsIgnoreCase(filterType)) {
                            return n.getCreatedAt() != null && n.getCreatedAt().isAfter(now.minusDays(7));
                        }
                        // Inclusive range on start date or, failing that, creation date, as in
                        // findAll; malformed bounds fail the whole call.
                        if ("custom".equalsIgnoreCase(filterType)) {
                            LocalDate customStart = (startDate != null && !startDate.isEmpty()) ? LocalDate.parse(startDate)
                                    : null;
                            LocalDate customEnd = (endDate != null && !endDate.isEmpty()) ? LocalDate.parse(endDate) : null;
                            LocalDate noticeDate = (n.getStartDate() != null) ? n.getStartDate()
                                    : (n.getCreatedAt() != null ? n.getCreatedAt().toLocalDate() : null);
                            if (noticeDate == null)
                                return false;
                            if (customStart != null && noticeDate.isBefore(customStart))
                                return false;
                            if (customEnd != null && noticeDate.isAfter(customEnd))
                                return false;
                        }
                        return true;
                    })
                    .map(NoticeMapper::toDto)
                    .toList();

            return ApplicationResponse.success(
                    "Notices fetched by role with filters",
                    list);
        } catch (Exception e) {
            return ApplicationResponse.error("Error fetching notices: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<NoticeDto>> findByAcademicClassAssignmentId(Long acaId) {
        // No time filter; inactive and expired notices are still removed.
        return findByAcademicClassAssignmentId(acaId, null, null, null);
    }

    /**
     * Same pipeline as the role lookup, but it selects notices linked to one class assignment.
     */
    @Override
    public ApplicationResponse<List<NoticeDto>> findByAcademicClassAssignmentId(Long acaId, String filterType,
            String startDate, String endDate) {
        try {
            List<Notice> notices = repository.findByAcademicClassAssignments_Id(acaId);
            LocalDate today = LocalDate.now();
            LocalDateTime now = LocalDateTime.now();

            List<NoticeDto> list = notices.stream()
                    .filter(n -> n.getIsActive() == null || n.getIsActive())
                    .filter(n -> n.getEndDate() == null || !n.getEndDate().isBefore(today))
                    .filter(n -> {
                        if (filterType == null || filterType.isEmpty())
                            return true;
                        if ("24hours".equalsIgnoreCase(filterType) || "last24hrs".equalsIgnoreCase(filterType)
                                || "last24hours".equalsIgnoreCase(filterType)) {
                            return n.getCreatedAt() != null && n.getCreatedAt().isAfter(now.minusHours(24));
                        }
                        if ("7days".equalsIgnoreCase(filterType) || "last7days".equalsIgnoreCase(filterType)) {
                            return n.getCreatedAt() != null && n.getCreatedAt().isAfter(now.minusDays(7));
                        }
                        // Custom range uses start date, else creation date, with inclusive
                        // open-ended bounds.
                        if ("custom".equalsIgnoreCase(filterType)) {
                            LocalDate customStart = (startDate != null && !startDate.isEmpty()) ? LocalDate.parse(startDate)
                                    : null;
                            LocalDate customEnd = (endDate != null && !endDate.isEmpty()) ? LocalDate.parse(endDate) : null;
                            LocalDate noticeDate = (n.getStartDate() != null) ? n.getStartDate()
                                    : (n.getCreatedAt() != null ? n.getCreatedAt().toLocalDate() : null);
                            if (noticeDate == null)
                                return false;
                            if (customStart != null && noticeDate.isBefore(customStart))
                                return false;
                            if (customEnd != null && noticeDate.isAfter(customEnd))
                                return false;
                        }
                        return true;
                    })
                    .map(NoticeMapper::toDto)
                    .toList();

            return ApplicationResponse.success(
                    "Notice fetched successfully",
                    list);
        } catch (Exception e) {
            return ApplicationResponse.error("Error fetching notice: " + e.getMessage());
        }
    }

    /**
     * Sends one Firebase message to each active device registered for the role, picking the
     * messaging instance by role and the device's school id. A failure on one device is logged and
     * the loop moves on, and a failed device lookup is only printed, so save never sees an
     * exception from here.
     */
    private void sendPushToRoleDevices(Role role, String title, String body) {
        try {
            List<UserDevice> devices = userDeviceRepository.findByRoleAndIsActiveTrue(role);
            for (UserDevice device : devices) {
                String token = device.getFcmToken();
                // Devices without a usable token are skipped without any message.
                if (token == null || token.isBlank()) {
                    continue;
                }
                try {
                    Notification notification = Notification.builder()
                            .setTitle(title)
                            .setBody(body)
                            .build();

                    // Title and body go both into the visible notification and into the data map.
                    Message message = Message.builder()
                            .setToken(token)
                            .setNotification(notification)
                            .putData("title", title)
                            .putData("body", body)
                            .build();

                    // send blocks until Firebase answers or throws; a thrown error reaches only
                    // the per-device catch.
                    messagingProvider.getFirebaseMessaging(role, device.getSchoolId()).send(message);
                } catch (Exception e) {
                    System.err.println("FCM Notice send failed for token: " + token);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
