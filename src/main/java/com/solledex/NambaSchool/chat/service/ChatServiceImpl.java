package com.solledex.NambaSchool.chat.service;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.chat.dto.ChatConversationSummaryDto;
import com.solledex.NambaSchool.chat.dto.ChatMessageDto;
import com.solledex.NambaSchool.chat.dto.ChatUnreadSummaryDto;
import com.solledex.NambaSchool.chat.dto.MarkReadRequest;
import com.solledex.NambaSchool.chat.dto.SendMessageRequest;
import com.solledex.NambaSchool.chat.dto.StudentChatContactDto;
import com.solledex.NambaSchool.chat.dto.SubjectInfoDto;
import com.solledex.NambaSchool.chat.dto.TeacherClassFilterDto;
import com.solledex.NambaSchool.chat.entity.ChatConversation;
import com.solledex.NambaSchool.chat.entity.ChatMessage;
import com.solledex.NambaSchool.chat.entity.ChatMessageReadReceipt;
import com.solledex.NambaSchool.chat.enums.ChatType;
import com.solledex.NambaSchool.chat.enums.MessageStatus;
import com.solledex.NambaSchool.chat.enums.MessageType;
import com.solledex.NambaSchool.chat.repository.ChatConversationRepository;
import com.solledex.NambaSchool.chat.repository.ChatMessageReadReceiptRepository;
import com.solledex.NambaSchool.chat.repository.ChatMessageRepository;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.studentRegister.StudentRepository;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignment;
import com.solledex.NambaSchool.timetablesasignment.ClassTimetableAssignmentRepository;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.UserAccount;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class ChatServiceImpl implements ChatService {

    private final AcademicClassAssignmentRepository academicClassAssignmentRepository;
    private final StudentClassAssignmentRepository studentClassAssignmentRepository;
    private final ClassTimetableAssignmentRepository classTimetableAssignmentRepository;
    private final TeacherRepository teacherRepository;
    private final StudentRepository studentRepository;
    private final SubjectRepository subjectRepository;
    private final ChatMessageRepository chatMessageRepository;
    private final ChatConversationRepository chatConversationRepository;
    private final ChatMessageReadReceiptRepository chatMessageReadReceiptRepository;

    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("hh:mm a");

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<List<TeacherClassFilterDto>> getTeacherAssignedClasses(Long teacherId, UserAccount currentUser) {
        try {
            Long effectiveTeacherId = resolveEffectiveTeacherId(teacherId, currentUser);
            if (effectiveTeacherId == null) {
                return ApplicationResponse.error("Teacher ID could not be identified.");
            }

            Optional<com.solledex.NambaSchool.teacher.TeacherModel> teacherOpt = teacherRepository.findById(effectiveTeacherId);
            if (teacherOpt.isEmpty()) {
                return ApplicationResponse.error("Teacher not found with ID: " + effectiveTeacherId);
            }
            com.solledex.NambaSchool.teacher.TeacherModel teacher = teacherOpt.get();

            // 1. Gather assignments from multiple points (ensure we don't miss any classes!)
            List<AcademicClassAssignment> classTeacherList = academicClassAssignmentRepository.findByClassTeacher_Id(effectiveTeacherId);
            List<AcademicClassAssignment> subjectClassesList = academicClassAssignmentRepository.findSubjectClasses(effectiveTeacherId);
            
            // Also include assignments of the classes listed on the teacher's profile
            List<AcademicClassAssignment> profileAssignedClasses = new ArrayList<>();
            if (teacher.getAssignedClassIds() != null && !teacher.getAssignedClassIds().isEmpty()) {
                for (Long classId : teacher.getAssignedClassIds()) {
                    profileAssignedClasses.addAll(academicClassAssignmentRepository.findByClassEntityId(classId));
                }
            }

            // Compile distinct list
            Map<Long, AcademicClassAssignment> distinctMap = new LinkedHashMap<>();
            if (classTeacherList != null) classTeacherList.forEach(a -> { if (a != null && a.getId() != null) distinctMap.put(a.getId(), a); });
            if (subjectClassesList != null) subjectClassesList.forEach(a -> { if (a != null && a.getId() != null) distinctMap.put(a.getId(), a); });
            if (profileAssignedClasses != null) profileAssignedClasses.forEach(a -> { if (a != null && a.getId() != null) distinctMap.put(a.getId(), a); });

            // 2. Load Timetable allocations to figure out the subject they teach in/for these classes
            List<ClassTimetableAssignment> allTeacherTimetables = classTimetableAssignmentRepository.findByTeacherId(effectiveTeacherId);
            // Map: ACA ID -> Set of SubjectIDs
            Map<Long, Set<Long>> classToSubjectIds = new HashMap<>();
            if (allTeacherTimetables != null) {
                for (ClassTimetableAssignment cta : allTeacherTimetables) {
                    if (cta.getAcademicClassAssignment() != null && cta.getSubjectId() != null) {
                        classToSubjectIds.computeIfAbsent(cta.getAcademicClassAssignment().getId(), k -> new HashSet<>())
                                .add(cta.getSubjectId());
                    }
                }
            }

            // Load all subjects to map dynamic names and codes
            List<Subject> allSubjects = subjectRepository.findAll();
            Map<Long, Subject> subjectMap = allSubjects.stream()
                    .collect(Collectors.toMap(Subject::getId, s -> s, (s1, s2) -> s1));

            List<TeacherClassFilterDto> result = new ArrayList<>();

            for (AcademicClassAssignment aca : distinctMap.values()) {
                boolean isClassTeacher = aca.getClassTeacher() != null && aca.getClassTeacher().getId().equals(effectiveTeacherId);

                // Determine Subjects taught/managed in this class
                List<SubjectInfoDto> subjects = new ArrayList<>();
                Set<Long> subjectIds = classToSubjectIds.get(aca.getId());
                
                if (subjectIds != null && !subjectIds.isEmpty()) {
                    for (Long sId : subjectIds) {
                        Subject s = subjectMap.get(sId);
                        if (s != null) {
                            subjects.add(SubjectInfoDto.builder()
                                    .id(s.getId())
                                    .subjectName(s.getSubjectName())
                                    .subjectCode(s.getSubjectcode())
                                    .build());
                        }
                    }
                } else if (teacher.getSubjectsTaken() != null && !teacher.getSubjectsTaken().isEmpty()) {
                    for (Long sId : teacher.getSubjectsTaken()) {
                        Subject s = subjectMap.get(sId);
                        if (s != null) {
                            subjects.add(SubjectInfoDto.builder()
                                    .id(s.getId())
                                    .subjectName(s.getSubjectName())
                                    .subjectCode(s.getSubjectcode())
                                    .build());
                        }
                    }
                }

                long studentCount = 0;
                List<StudentClassAssignment> students = studentClassAssignmentRepository.findByAcademicClassAssignmentIdAndIsActiveTrue(aca.getId());
                if (students != null) {
                    studentCount = students.size();
                }

                String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "Class";
                String sectionName = aca.getSection() != null ? aca.getSection().getSectionName() : "";
                String yearName = aca.getAcademicYear() != null ? aca.getAcademicYear().getName() : "";

                TeacherClassFilterDto dto = TeacherClassFilterDto.builder()
                        .academicClassAssignmentId(aca.getId())
                        .classId(aca.getClassEntity() != null ? aca.getClassEntity().getId() : null)
                        .className(className)
                        .sectionId(aca.getSection() != null ? aca.getSection().getId() : null)
                        .sectionName(sectionName)
                        .academicYearId(aca.getAcademicYear() != null ? aca.getAcademicYear().getId() : null)
                        .academicYearName(yearName)
                        .isClassTeacher(isClassTeacher)
                        .subjects(subjects)
                        .totalStudents(studentCount)
                        .groupConversationId("GROUP_" + aca.getId())
                        .build();

                result.add(dto);
            }

            // Rank them so Class Teacher classes appear first
            result.sort((a, b) -> {
                if (a.getIsClassTeacher() != null && a.getIsClassTeacher() && (b.getIsClassTeacher() == null || !b.getIsClassTeacher())) {
                    return -1;
                }
                if (b.getIsClassTeacher() != null && b.getIsClassTeacher() && (a.getIsClassTeacher() == null || !a.getIsClassTeacher())) {
                    return 1;
                }
                return (a.getClassName() + a.getSectionName()).compareToIgnoreCase(b.getClassName() + b.getSectionName());
            });

            return ApplicationResponse.success("Fetched assigned classes for teacher", result);

        } catch (Exception e) {
            log.error("Error fetching teacher assigned classes: ", e);
            return ApplicationResponse.error("Failed to fetch assigned classes: " + e.getMessage());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<List<StudentChatContactDto>> getStudentsForClass(Long acaId, Long teacherId, String search, UserAccount currentUser) {
        try {
            Long effectiveTeacherId = resolveEffectiveTeacherId(teacherId, currentUser);
            if (effectiveTeacherId == null) {
                return ApplicationResponse.error("Teacher ID could not be identified.");
            }

            if (acaId == null) {
                return ApplicationResponse.error("Academic Class Assignment ID is required.");
            }

            Optional<AcademicClassAssignment> acaOpt = academicClassAssignmentRepository.findById(acaId);
            if (acaOpt.isEmpty()) {
                return ApplicationResponse.error("Academic class assignment not found.");
            }
            AcademicClassAssignment aca = acaOpt.get();

            List<StudentClassAssignment> studentAssignments = studentClassAssignmentRepository.findByAcademicClassAssignmentIdAndIsActiveTrue(acaId);

            if (studentAssignments == null || studentAssignments.isEmpty()) {
                return ApplicationResponse.success("No active students found in this class.", Collections.emptyList());
            }

            String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "";
            String sectionName = aca.getSection() != null ? aca.getSection().getSectionName() : "";

            List<StudentChatContactDto> studentContacts = new ArrayList<>();

            for (StudentClassAssignment sca : studentAssignments) {
                Student s = sca.getStudent();
                if (s == null) continue;

                String fullName = (s.getFirstName() != null ? s.getFirstName() : "") + 
                                 " " + (s.getLastName() != null ? s.getLastName() : "");
                fullName = fullName.trim();
                if (fullName.isEmpty()) {
                    fullName = "Student #" + s.getId();
                }

                String rollNo = sca.getRollNumber() != null ? sca.getRollNumber() : 
                              (s.getAdmissionNumber() != null ? s.getAdmissionNumber() : "");

                // Apply search filter
                if (search != null && !search.trim().isEmpty()) {
                    String query = search.toLowerCase().trim();
                    boolean matchesName = fullName.toLowerCase().contains(query);
                    boolean matchesRoll = rollNo.toLowerCase().contains(query);
                    if (!matchesName && !matchesRoll) {
                        continue;
                    }
                }

                // Direct chat conversation ID
                String directConvId = "DIRECT_T" + effectiveTeacherId + "_S" + s.getId();

                // load last message
                Optional<ChatMessage> lastMsgOpt = chatMessageRepository.findFirstByConversationIdAndIsDeletedFalseOrderByCreatedAtDesc(directConvId);
                String lastMessage = null;
                LocalDateTime lastMessageTime = null;
                String lastSenderName = null;
                Boolean isLastSenderMe = false;

                if (lastMsgOpt.isPresent()) {
                    ChatMessage msg = lastMsgOpt.get();
                    lastMessage = msg.getMessage();
                    if (msg.getMessageType() != MessageType.TEXT && (lastMessage == null || lastMessage.isEmpty())) {
                        lastMessage = "[" + msg.getMessageType() + "]";
                    }
                    lastMessageTime = msg.getCreatedAt();
                    lastSenderName = msg.getSenderName();
                    isLastSenderMe = msg.getSenderId().equals(effectiveTeacherId) && msg.getSenderType() == Role.TEACHER;
                }

                // Calculate unread count
                long unreadCount = 0;
                Optional<ChatMessageReadReceipt> receiptOpt = chatMessageReadReceiptRepository.findByConversationIdAndUserTypeAndUserId(directConvId, Role.TEACHER, effectiveTeacherId);
                if (receiptOpt.isPresent() && receiptOpt.get().getLastReadMessageId() != null) {
                    unreadCount = chatMessageRepository.countUnreadMessagesAfterId(directConvId, receiptOpt.get().getLastReadMessageId(), effectiveTeacherId, Role.TEACHER);
                } else {
                    unreadCount = chatMessageRepository.countTotalUnreadForUser(directConvId, effectiveTeacherId, Role.TEACHER);
                }

                StudentChatContactDto contact = StudentChatContactDto.builder()
                        .studentId(s.getId())
                        .studentClassAssignmentId(sca.getId())
                        .studentName(fullName)
                        .rollNumber(rollNo)
                        .profilePhoto(s.getProfilephoto())
                        .gender(s.getGender())
                        .mobile(s.getMobile())
                        .email(s.getEmail())
                        .academicClassAssignmentId(aca.getId())
                        .className(className)
                        .sectionName(sectionName)
                        .conversationId(directConvId)
                        .lastMessage(lastMessage)
                        .lastMessageTime(lastMessageTime)
                        .lastSenderName(lastSenderName)
                        .isLastSenderMe(isLastSenderMe)
                        .unreadCount(unreadCount)
                        .status("active")
                        .build();

                studentContacts.add(contact);
            }

            // Sort by recent activity (DESC), then by Name (ASC)
            studentContacts.sort((a, b) -> {
                if (a.getLastMessageTime() != null && b.getLastMessageTime() != null) {
                    return b.getLastMessageTime().compareTo(a.getLastMessageTime());
                }
                if (a.getLastMessageTime() != null) return -1;
                if (b.getLastMessageTime() != null) return 1;
                return a.getStudentName().compareToIgnoreCase(b.getStudentName());
            });

            return ApplicationResponse.success("Fetched students for class", studentContacts);

        } catch (Exception e) {
            log.error("Error fetching students for class chat: ", e);
            return ApplicationResponse.error("Failed to fetch students: " + e.getMessage());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<List<ChatConversationSummaryDto>> getConversations(Long teacherId, Long acaId, ChatType chatType, String search, UserAccount currentUser) {
        try {
            Long effectiveTeacherId = resolveEffectiveTeacherId(teacherId, currentUser);
            if (effectiveTeacherId == null) {
                return ApplicationResponse.error("Teacher ID could not be identified.");
            }

            List<ChatConversationSummaryDto> conversations = new ArrayList<>();

            // If specific class is selected OR if we're filtering all classes
            if (acaId != null) {
                // Selected a specific class_section context
                Optional<AcademicClassAssignment> acaOpt = academicClassAssignmentRepository.findById(acaId);
                if (acaOpt.isPresent()) {
                    AcademicClassAssignment aca = acaOpt.get();
                    String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "";
                    String sectionName = aca.getSection() != null ? aca.getSection().getSectionName() : "";
                    boolean isClassTeacher = aca.getClassTeacher() != null && aca.getClassTeacher().getId().equals(effectiveTeacherId);

                    // 1. Add Group Conversation Summary
                    if (chatType == null || chatType == ChatType.CLASS_GROUP) {
                        String groupConvId = "GROUP_" + aca.getId();
                        ChatConversationSummaryDto groupDto = buildGroupSummary(aca, groupConvId, effectiveTeacherId, Role.TEACHER, isClassTeacher);
                        conversations.add(groupDto);
                    }

                    // 2. Add Direct Conversation Summaries for all students in this class
                    if (chatType == null || chatType == ChatType.DIRECT) {
                        ApplicationResponse<List<StudentChatContactDto>> studentsResp = getStudentsForClass(acaId, effectiveTeacherId, search, currentUser);
                        if ("success".equalsIgnoreCase(studentsResp.getStatus()) && studentsResp.getData() != null) {
                            for (StudentChatContactDto student : studentsResp.getData()) {
                                // Build direct summary
                                ChatConversationSummaryDto directDto = ChatConversationSummaryDto.builder()
                                        .conversationId(student.getConversationId())
                                        .chatType(ChatType.DIRECT)
                                        .academicClassAssignmentId(aca.getId())
                                        .classId(aca.getClassEntity() != null ? aca.getClassEntity().getId() : null)
                                        .className(className)
                                        .sectionId(aca.getSection() != null ? aca.getSection().getId() : null)
                                        .sectionName(sectionName)
                                        .teacherId(effectiveTeacherId)
                                        .studentId(student.getStudentId())
                                        .rollNumber(student.getRollNumber())
                                        .title(student.getStudentName())
                                        .subtitle((!className.isEmpty() ? className + " - " + sectionName : "") + 
                                                 (student.getRollNumber() != null && !student.getRollNumber().isEmpty() ? " • Roll: " + student.getRollNumber() : ""))
                                        .avatarUrl(student.getProfilePhoto())
                                        .lastMessage(student.getLastMessage())
                                        .lastMessageTime(student.getLastMessageTime())
                                        .lastSenderName(student.getLastSenderName())
                                        .unreadCount(student.getUnreadCount())
                                        .isGroup(false)
                                        .isClassTeacher(isClassTeacher)
                                        .build();
                                conversations.add(directDto);
                            }
                        }
                    }
                }
            } else {
                // Fetch ALL assigned classes for the teacher, and combine
                ApplicationResponse<List<TeacherClassFilterDto>> classesResp = getTeacherAssignedClasses(effectiveTeacherId, currentUser);
                if ("success".equalsIgnoreCase(classesResp.getStatus()) && classesResp.getData() != null) {
                    for (TeacherClassFilterDto classDto : classesResp.getData()) {
                        Optional<AcademicClassAssignment> acaOpt = academicClassAssignmentRepository.findById(classDto.getAcademicClassAssignmentId());
                        if (acaOpt.isPresent()) {
                            AcademicClassAssignment aca = acaOpt.get();
                            String groupConvId = "GROUP_" + aca.getId();

                            if (chatType == null || chatType == ChatType.CLASS_GROUP) {
                                ChatConversationSummaryDto groupDto = buildGroupSummary(aca, groupConvId, effectiveTeacherId, Role.TEACHER, classDto.getIsClassTeacher());
                                conversations.add(groupDto);
                            }

                            if (chatType == null || chatType == ChatType.DIRECT) {
                                ApplicationResponse<List<StudentChatContactDto>> studentsResp = getStudentsForClass(aca.getId(), effectiveTeacherId, search, currentUser);
                                if ("success".equalsIgnoreCase(studentsResp.getStatus()) && studentsResp.getData() != null) {
                                    for (StudentChatContactDto student : studentsResp.getData()) {
                                        // Without a search, only students with an existing message are listed
                                        if (student.getLastMessage() != null || (search != null && !search.isEmpty())) {
                                            ChatConversationSummaryDto directDto = ChatConversationSummaryDto.builder()
                                                    .conversationId(student.getConversationId())
                                                    .chatType(ChatType.DIRECT)
                                                    .academicClassAssignmentId(aca.getId())
                                                    .classId(classDto.getClassId())
                                                    .className(classDto.getClassName())
                                                    .sectionId(classDto.getSectionId())
                                                    .sectionName(classDto.getSectionName())
                                                    .teacherId(effectiveTeacherId)
                                                    .studentId(student.getStudentId())
                                                    .rollNumber(student.getRollNumber())
                                                    .title(student.getStudentName())
                                                    .subtitle(classDto.getClassName() + " " + classDto.getSectionName() + 
                                                             (student.getRollNumber() != null && !student.getRollNumber().isEmpty() ? " • Roll: " + student.getRollNumber() : ""))
                                                    .avatarUrl(student.getProfilePhoto())
                                                    .lastMessage(student.getLastMessage())
                                                    .lastMessageTime(student.getLastMessageTime())
                                                    .lastSenderName(student.getLastSenderName())
                                                    .unreadCount(student.getUnreadCount())
                                                    .isGroup(false)
                                                    .isClassTeacher(classDto.getIsClassTeacher())
                                                    .build();
                                            conversations.add(directDto);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Apply search filtering
            if (search != null && !search.trim().isEmpty()) {
                String query = search.toLowerCase().trim();
                conversations = conversations.stream()
                        .filter(c -> (c.getTitle() != null && c.getTitle().toLowerCase().contains(query)) ||
                                     (c.getLastMessage() != null && c.getLastMessage().toLowerCase().contains(query)) ||
                                     (c.getClassName() != null && c.getClassName().toLowerCase().contains(query)) ||
                                     (c.getRollNumber() != null && c.getRollNumber().toLowerCase().contains(query)))
                        .collect(Collectors.toList());
            }

            // Sort globally: Recent first, then groups, then title
            conversations.sort((a, b) -> {
                // 1. By last message time
                if (a.getLastMessageTime() != null && b.getLastMessageTime() != null) {
                    return b.getLastMessageTime().compareTo(a.getLastMessageTime());
                }
                if (a.getLastMessageTime() != null) return -1;
                if (b.getLastMessageTime() != null) return 1;

                // 2. Groups first
                if (a.getIsGroup() && !b.getIsGroup()) return -1;
                if (!a.getIsGroup() && b.getIsGroup()) return 1;

                // 3. By title alphabetically
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            });

            return ApplicationResponse.success("Fetched conversations", conversations);

        } catch (Exception e) {
            log.error("Error fetching conversations: ", e);
            return ApplicationResponse.error("Failed to fetch conversations: " + e.getMessage());
        }
    }

    private ChatConversationSummaryDto buildGroupSummary(AcademicClassAssignment aca, String groupConvId, Long userId, Role userType, boolean isClassTeacher) {
        String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "Class";
        String sectionName = aca.getSection() != null ? aca.getSection().getSectionName() : "";
        String groupTitle = className + " - Section " + sectionName + " (Class Group)";

        List<StudentClassAssignment> studentList = studentClassAssignmentRepository.findByAcademicClassAssignmentIdAndIsActiveTrue(aca.getId());
        long totalStudents = studentList != null ? studentList.size() : 0;

        // Last message info
        Optional<ChatMessage> lastMsgOpt = chatMessageRepository.findFirstByConversationIdAndIsDeletedFalseOrderByCreatedAtDesc(groupConvId);
        String lastMessage = null;
        LocalDateTime lastMessageTime = null;
        String lastSenderName = null;
        Role lastSenderType = null;
        Long lastSenderId = null;

        if (lastMsgOpt.isPresent()) {
            ChatMessage msg = lastMsgOpt.get();
            lastMessage = msg.getMessage();
            if (msg.getMessageType() != MessageType.TEXT && (lastMessage == null || lastMessage.isEmpty())) {
                lastMessage = "[" + msg.getMessageType() + "]";
            }
            lastMessageTime = msg.getCreatedAt();
            lastSenderName = msg.getSenderName();
            lastSenderType = msg.getSenderType();
            lastSenderId = msg.getSenderId();
        }

        // Unread count
        long unreadCount = 0;
        Optional<ChatMessageReadReceipt> receiptOpt = chatMessageReadReceiptRepository.findByConversationIdAndUserTypeAndUserId(groupConvId, userType, userId);
        if (receiptOpt.isPresent() && receiptOpt.get().getLastReadMessageId() != null) {
            unreadCount = chatMessageRepository.countUnreadMessagesAfterId(groupConvId, receiptOpt.get().getLastReadMessageId(), userId, userType);
        } else {
            unreadCount = chatMessageRepository.countTotalUnreadForUser(groupConvId, userId, userType);
        }

        return ChatConversationSummaryDto.builder()
                .conversationId(groupConvId)
                .chatType(ChatType.CLASS_GROUP)
                .academicClassAssignmentId(aca.getId())
                .classId(aca.getClassEntity() != null ? aca.getClassEntity().getId() : null)
                .className(className)
                .sectionId(aca.getSection() != null ? aca.getSection().getId() : null)
                .sectionName(sectionName)
                .title(groupTitle)
                .subtitle(totalStudents + " students" + (isClassTeacher ? " • Class Teacher" : ""))
                .lastMessage(lastMessage)
                .lastMessageTime(lastMessageTime)
                .lastSenderName(lastSenderName)
                .lastSenderType(lastSenderType)
                .lastSenderId(lastSenderId)
                .unreadCount(unreadCount)
                .totalStudents(totalStudents)
                .isGroup(true)
                .isClassTeacher(isClassTeacher)
                .build();
    }

    @Override
    @Transactional
    public ApplicationResponse<List<ChatMessageDto>> getMessageHistory(String conversationId, Long currentUserId, Role currentUserType, Integer limit, Long beforeMessageId) {
        try {
            if (conversationId == null || conversationId.trim().isEmpty()) {
                return ApplicationResponse.error("Conversation ID is required.");
            }

            List<ChatMessage> messages = chatMessageRepository.findByConversationIdAndIsDeletedFalseOrderByCreatedAtAsc(conversationId);
            if (messages == null) {
                messages = Collections.emptyList();
            }

            // Perform bulk mark as read if user info provided
            if (currentUserId != null && currentUserType != null) {
                chatMessageRepository.markConversationMessagesAsRead(conversationId, currentUserId, currentUserType, MessageStatus.READ);
                
                // Save updated read receipt
                Optional<Long> latestId = chatMessageRepository.findLatestMessageId(conversationId);
                if (latestId.isPresent()) {
                    ChatMessageReadReceipt receipt = chatMessageReadReceiptRepository.findByConversationIdAndUserTypeAndUserId(conversationId, currentUserType, currentUserId)
                            .orElse(ChatMessageReadReceipt.builder()
                                    .conversationId(conversationId)
                                    .userType(currentUserType)
                                    .userId(currentUserId)
                                    .build());
                    receipt.setLastReadMessageId(latestId.get());
                    receipt.setLastReadTime(LocalDateTime.now());
                    chatMessageReadReceiptRepository.save(receipt);
                }
            }

            // Map to DTOs
            List<ChatMessageDto> dtos = messages.stream().map(m -> {
                boolean isOwn = false;
                if (currentUserId != null && currentUserType != null) {
                    isOwn = m.getSenderId().equals(currentUserId) && m.getSenderType() == currentUserType;
                }
                String formattedTime = m.getCreatedAt() != null ? m.getCreatedAt().format(TIME_FORMATTER) : "";
                
                return ChatMessageDto.builder()
                        .id(m.getId())
                        .conversationId(m.getConversationId())
                        .chatType(m.getChatType())
                        .academicClassAssignmentId(m.getAcademicClassAssignment() != null ? m.getAcademicClassAssignment().getId() : null)
                        .className(m.getAcademicClassAssignment() != null && m.getAcademicClassAssignment().getClassEntity() != null ? m.getAcademicClassAssignment().getClassEntity().getClassName() : null)
                        .sectionName(m.getAcademicClassAssignment() != null && m.getAcademicClassAssignment().getSection() != null ? m.getAcademicClassAssignment().getSection().getSectionName() : null)
                        .senderType(m.getSenderType())
                        .senderId(m.getSenderId())
                        .senderName(m.getSenderName())
                        .senderPhoto(m.getSenderPhoto())
                        .recipientType(m.getRecipientType())
                        .recipientId(m.getRecipientId())
                        .message(m.getMessage())
                        .messageType(m.getMessageType())
                        .attachmentUrl(m.getAttachmentUrl())
                        .attachmentName(m.getAttachmentName())
                        .attachmentSize(m.getAttachmentSize())
                        .status(m.getStatus())
                        .createdAt(m.getCreatedAt())
                        .formattedTime(formattedTime)
                        .isOwnMessage(isOwn)
                        .build();
            }).collect(Collectors.toList());

            return ApplicationResponse.success("Fetched message history", dtos);
        } catch (Exception e) {
            log.error("Error fetching message history: ", e);
            return ApplicationResponse.error("Failed to fetch message history: " + e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<ChatMessageDto> sendMessage(SendMessageRequest request, UserAccount currentUser) {
        try {
            if (request == null) {
                return ApplicationResponse.error("Message request cannot be null.");
            }

            if ((request.getMessage() == null || request.getMessage().trim().isEmpty()) && 
                (request.getAttachmentUrl() == null || request.getAttachmentUrl().trim().isEmpty())) {
                return ApplicationResponse.error("Message content or attachment is required.");
            }

            // Determine sender from authentication context if possible
            Role senderType = request.getSenderType();
            Long senderId = request.getSenderId();
            String senderName = request.getSenderName();
            String senderPhoto = request.getSenderPhoto();

            if (currentUser != null) {
                if (currentUser.getRole() == Role.TEACHER && currentUser.getTeacher() != null) {
                    senderType = Role.TEACHER;
                    senderId = currentUser.getTeacher().getId();
                    senderName = currentUser.getTeacher().getDisplayName();
                    senderPhoto = currentUser.getTeacher().getPhoto();
                } else if (currentUser.getRole() == Role.STUDENT && currentUser.getUser() != null) {
                    // If student, look up student details from User account email
                    senderType = Role.STUDENT;
                    Optional<Student> studentOpt = studentRepository.findByEmail(currentUser.getUser().getEmail());
                    if (studentOpt.isPresent()) {
                        senderId = studentOpt.get().getId();
                        senderName = studentOpt.get().getDisplayName();
                        senderPhoto = studentOpt.get().getProfilephoto();
                    }
                }
            }

            if (senderId == null) {
                return ApplicationResponse.error("Sender ID could not be identified.");
            }
            if (senderType == null) {
                senderType = Role.TEACHER; // fallback
            }

            // Conversation ID is always derived from the chat type and participants
            ChatType chatType = request.getChatType() != null ? request.getChatType() : ChatType.DIRECT;
            String convId = request.getConversationId();
            
            AcademicClassAssignment aca = null;
            if (request.getAcademicClassAssignmentId() != null) {
                aca = academicClassAssignmentRepository.findById(request.getAcademicClassAssignmentId()).orElse(null);
            }

            if (chatType == ChatType.CLASS_GROUP) {
                if (request.getAcademicClassAssignmentId() == null && aca == null) {
                    return ApplicationResponse.error("Academic class assignment ID is required for class group messages.");
                }
                convId = "GROUP_" + request.getAcademicClassAssignmentId();
            } else {
                // Direct 1-on-1 requires teacherId and studentId
                if (request.getTeacherId() == null || request.getStudentId() == null) {
                    return ApplicationResponse.error("Both teacherId and studentId are required for 1-on-1 direct chat.");
                }
                convId = "DIRECT_T" + request.getTeacherId() + "_S" + request.getStudentId();
            }

            // If senderName is missing, populate name (and missing photo) from database
            if (senderName == null || senderName.trim().isEmpty()) {
                if (senderType == Role.TEACHER) {
                    Optional<com.solledex.NambaSchool.teacher.TeacherModel> t = teacherRepository.findById(senderId);
                    senderName = t.map(com.solledex.NambaSchool.teacher.TeacherModel::getDisplayName).orElse("Teacher #" + senderId);
                    if (senderPhoto == null && t.isPresent()) {
                        senderPhoto = t.get().getPhoto();
                    }
                } else if (senderType == Role.STUDENT) {
                    Optional<Student> s = studentRepository.findById(senderId);
                    senderName = s.map(Student::getDisplayName).orElse("Student #" + senderId);
                    if (senderPhoto == null && s.isPresent()) {
                        senderPhoto = s.get().getProfilephoto();
                    }
                } else {
                    senderName = "User #" + senderId;
                }
            }

            // Build ChatMessage Entity
            ChatMessage message = ChatMessage.builder()
                    .conversationId(convId)
                    .chatType(chatType)
                    .academicClassAssignment(aca)
                    .senderType(senderType)
                    .senderId(senderId)
                    .senderName(senderName)
                    .senderPhoto(senderPhoto)
                    .recipientType(request.getRecipientType())
                    .recipientId(request.getRecipientId())
                    .message(request.getMessage())
                    .messageType(request.getMessageType() != null ? request.getMessageType() : MessageType.TEXT)
                    .attachmentUrl(request.getAttachmentUrl())
                    .attachmentName(request.getAttachmentName())
                    .attachmentSize(request.getAttachmentSize())
                    .status(MessageStatus.SENT)
                    .isDeleted(false)
                    .deletedForSender(false)
                    .build();

            ChatMessage saved = chatMessageRepository.save(message);

            // Update conversation summary
            Optional<ChatConversation> convOpt = chatConversationRepository.findByConversationId(convId);
            ChatConversation conv = convOpt.orElse(null);
            if (conv == null) {
                conv = ChatConversation.builder()
                        .conversationId(convId)
                        .chatType(chatType)
                        .academicClassAssignmentId(request.getAcademicClassAssignmentId())
                        .teacherId(request.getTeacherId())
                        .studentId(request.getStudentId())
                        .totalMessages(1L)
                        .build();
            } else {
                conv.setTotalMessages(conv.getTotalMessages() != null ? conv.getTotalMessages() + 1L : 1L);
            }

            conv.setLastMessage(saved.getMessage());
            conv.setLastMessageType(saved.getMessageType());
            conv.setLastMessageTime(saved.getCreatedAt() != null ? saved.getCreatedAt() : LocalDateTime.now());
            conv.setLastSenderId(senderId);
            conv.setLastSenderType(senderType);
            conv.setLastSenderName(senderName);
            chatConversationRepository.save(conv);

            // Create or update read receipt for the sender so they don't see their own message as unread!
            ChatMessageReadReceipt senderReceipt = chatMessageReadReceiptRepository
                    .findByConversationIdAndUserTypeAndUserId(convId, senderType, senderId)
                    .orElse(ChatMessageReadReceipt.builder()
                            .conversationId(convId)
                            .userType(senderType)
                            .userId(senderId)
                            .build());
            senderReceipt.setLastReadMessageId(saved.getId());
            senderReceipt.setLastReadTime(LocalDateTime.now());
            chatMessageReadReceiptRepository.save(senderReceipt);

            // Build Response DTO
            ChatMessageDto responseDto = ChatMessageDto.builder()
                    .id(saved.getId())
                    .conversationId(saved.getConversationId())
                    .chatType(saved.getChatType())
                    .academicClassAssignmentId(aca != null ? aca.getId() : null)
                    .className(aca != null && aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : null)
                    .sectionName(aca != null && aca.getSection() != null ? aca.getSection().getSectionName() : null)
                    .senderType(saved.getSenderType())
                    .senderId(saved.getSenderId())
                    .senderName(saved.getSenderName())
                    .senderPhoto(saved.getSenderPhoto())
                    .recipientType(saved.getRecipientType())
                    .recipientId(saved.getRecipientId())
                    .message(saved.getMessage())
                    .messageType(saved.getMessageType())
                    .attachmentUrl(saved.getAttachmentUrl())
                    .attachmentName(saved.getAttachmentName())
                    .attachmentSize(saved.getAttachmentSize())
                    .status(saved.getStatus())
                    .createdAt(saved.getCreatedAt())
                    .formattedTime(saved.getCreatedAt() != null ? saved.getCreatedAt().format(TIME_FORMATTER) : "")
                    .isOwnMessage(true)
                    .build();

            return ApplicationResponse.success("Message sent successfully", responseDto);

        } catch (Exception e) {
            log.error("Error sending chat message: ", e);
            return ApplicationResponse.error("Failed to send message: " + e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<String> markMessagesAsRead(MarkReadRequest request, UserAccount currentUser) {
        try {
            if (request == null || request.getConversationId() == null) {
                return ApplicationResponse.error("Conversation ID is required.");
            }

            Long readerId = request.getReaderId();
            Role readerType = request.getReaderType();

            if (currentUser != null) {
                if (currentUser.getRole() == Role.TEACHER && currentUser.getTeacher() != null) {
                    readerType = Role.TEACHER;
                    readerId = currentUser.getTeacher().getId();
                } else if (currentUser.getRole() == Role.STUDENT) {
                    // A student reader is found by its account's email, as a sender is
                    readerType = Role.STUDENT;
                    readerId = currentUser.getUser() == null ? null : studentRepository.findByEmail(currentUser.getUser().getEmail())
                            .map(Student::getId).orElse(null);
                }
            }

            if (readerId == null || readerType == null) {
                return ApplicationResponse.error("Reader identity is required.");
            }

            // 1. Mark messages as read in repository
            chatMessageRepository.markConversationMessagesAsRead(request.getConversationId(), readerId, readerType, MessageStatus.READ);

            // 2. Synchronize read receipt
            Long lastMessageId = request.getLastReadMessageId();
            if (lastMessageId == null) {
                lastMessageId = chatMessageRepository.findLatestMessageId(request.getConversationId()).orElse(0L);
            }

            ChatMessageReadReceipt receipt = chatMessageReadReceiptRepository
                    .findByConversationIdAndUserTypeAndUserId(request.getConversationId(), readerType, readerId)
                    .orElse(ChatMessageReadReceipt.builder()
                            .conversationId(request.getConversationId())
                            .userType(readerType)
                            .userId(readerId)
                            .build());

            receipt.setLastReadMessageId(lastMessageId);
            receipt.setLastReadTime(LocalDateTime.now());
            chatMessageReadReceiptRepository.save(receipt);

            return ApplicationResponse.success("Messages marked as read", "OK");

        } catch (Exception e) {
            log.error("Error marking messages as read: ", e);
            return ApplicationResponse.error("Failed to mark messages as read: " + e.getMessage());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<ChatUnreadSummaryDto> getUnreadSummary(Long userId, Role userType) {
        try {
            if (userId == null || userType == null) {
                return ApplicationResponse.error("User identity is required.");
            }

            long totalUnread = 0;
            long directUnread = 0;
            long groupUnread = 0;

            if (userType == Role.TEACHER || userType == Role.STUDENT) {
                // Determine unread count across all conversations by fetching list of conversations
                ApplicationResponse<List<ChatConversationSummaryDto>> convs = userType == Role.TEACHER
                        ? getConversations(userId, null, null, null, null) : getStudentConversations(userId, null, null);
                if ("success".equalsIgnoreCase(convs.getStatus()) && convs.getData() != null) {
                    for (ChatConversationSummaryDto c : convs.getData()) {
                        if (c.getUnreadCount() != null && c.getUnreadCount() > 0) {
                            totalUnread += c.getUnreadCount();
                            if (c.getIsGroup()) {
                                groupUnread += c.getUnreadCount();
                            } else {
                                directUnread += c.getUnreadCount();
                            }
                        }
                    }
                }
            }

            ChatUnreadSummaryDto summary = ChatUnreadSummaryDto.builder()
                    .totalUnread(totalUnread)
                    .directUnread(directUnread)
                    .groupUnread(groupUnread)
                    .build();

            return ApplicationResponse.success("Fetched unread summary", summary);

        } catch (Exception e) {
            log.error("Error getting unread summary: ", e);
            return ApplicationResponse.error("Failed to get unread summary: " + e.getMessage());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<ChatConversationSummaryDto> getClassGroupDetails(Long acaId, Long currentUserId, Role currentUserType) {
        try {
            if (acaId == null) {
                return ApplicationResponse.error("Academic Class Assignment ID is required.");
            }

            Optional<AcademicClassAssignment> acaOpt = academicClassAssignmentRepository.findById(acaId);
            if (acaOpt.isEmpty()) {
                return ApplicationResponse.error("Academic class assignment not found.");
            }
            AcademicClassAssignment aca = acaOpt.get();

            boolean isClassTeacher = aca.getClassTeacher() != null && aca.getClassTeacher().getId().equals(currentUserId);
            String groupConvId = "GROUP_" + aca.getId();

            ChatConversationSummaryDto summary = buildGroupSummary(aca, groupConvId, currentUserId, currentUserType != null ? currentUserType : Role.TEACHER, isClassTeacher);

            return ApplicationResponse.success("Fetched group details", summary);
        } catch (Exception e) {
            log.error("Error fetching class group details: ", e);
            return ApplicationResponse.error("Failed to fetch group details: " + e.getMessage());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<List<ChatConversationSummaryDto>> getStudentConversations(Long studentId, Long studentClassAssignmentId, UserAccount currentUser) {
        try {
            StudentClassAssignment sca = null;
            
            if (studentClassAssignmentId != null) {
                // If specific assignment is queried directly
                sca = studentClassAssignmentRepository.findById(studentClassAssignmentId).orElse(null);
            } else if (studentId != null) {
                // If specific student ID is queried, resolve active assignment
                sca = studentClassAssignmentRepository.findByStudentIdAndIsActiveTrue(studentId).orElse(null);
                if (sca == null) {
                    sca = studentClassAssignmentRepository.findFirstByStudentIdOrderByIdDesc(studentId).orElse(null);
                }
            } else if (currentUser != null && currentUser.getUser() != null) {
                // Get student by email/user auth
                Optional<Student> sOpt = studentRepository.findByEmail(currentUser.getUser().getEmail());
                if (sOpt.isPresent()) {
                    sca = studentClassAssignmentRepository.findByStudentIdAndIsActiveTrue(sOpt.get().getId()).orElse(null);
                }
            }

            if (sca == null) {
                return ApplicationResponse.error("Active student class assignment not found.");
            }

            Student student = sca.getStudent();
            if (student == null) {
                return ApplicationResponse.error("Student profile not found for this assignment.");
            }
            AcademicClassAssignment aca = sca.getAcademicClassAssignment();
            if (aca == null) {
                return ApplicationResponse.error("Student is not assigned to an academic class.");
            }

            Long effectiveStudentId = student.getId();
            List<ChatConversationSummaryDto> conversations = new ArrayList<>();

            // 1. Group Chat for student's class
            String groupConvId = "GROUP_" + aca.getId();
            ChatConversationSummaryDto groupDto = buildGroupSummary(aca, groupConvId, effectiveStudentId, Role.STUDENT, false);
            conversations.add(groupDto);

            // 2. Find unique teachers of the class
            Map<Long, Subject> subjectMap = subjectRepository.findAll().stream()
                    .collect(Collectors.toMap(Subject::getId, s -> s, (s1, s2) -> s1));

            com.solledex.NambaSchool.teacher.TeacherModel classTeacher = aca.getClassTeacher();
            Set<Long> processedTeacherIds = new HashSet<>();

            // Add Class Teacher conversation if assigned
            if (classTeacher != null) {
                processedTeacherIds.add(classTeacher.getId());
                String ctConvId = "DIRECT_T" + classTeacher.getId() + "_S" + effectiveStudentId;
                ChatConversationSummaryDto ctDto = buildStudentTeacherDirectSummary(classTeacher, effectiveStudentId, aca, ctConvId, "Class Teacher");
                conversations.add(ctDto);
            }

            // Load timetable allocations for the class to parse subject teachers
            List<ClassTimetableAssignment> timetables = classTimetableAssignmentRepository.findByAcademicClassAssignment_Id(aca.getId());
            if (timetables != null) {
                // Also get subject names for each teacher_id in this class's timetable
                Map<Long, Set<String>> teacherSubjects = new HashMap<>();
                for (ClassTimetableAssignment cta : timetables) {
                    if (cta.getTeacherId() != null) {
                        String subName = "Subject";
                        if (cta.getSubjectId() != null && subjectMap.containsKey(cta.getSubjectId())) {
                            subName = subjectMap.get(cta.getSubjectId()).getSubjectName();
                        }
                        teacherSubjects.computeIfAbsent(cta.getTeacherId(), k -> new LinkedHashSet<>()).add(subName);
                    }
                }

                for (Map.Entry<Long, Set<String>> entry : teacherSubjects.entrySet()) {
                    Long teacherId = entry.getKey();
                    if (processedTeacherIds.contains(teacherId)) {
                        continue; // Already added as class teacher or subject teacher
                    }
                    processedTeacherIds.add(teacherId);

                    Optional<com.solledex.NambaSchool.teacher.TeacherModel> teacherOpt = teacherRepository.findById(teacherId);
                    if (teacherOpt.isPresent()) {
                        com.solledex.NambaSchool.teacher.TeacherModel subjectTeacher = teacherOpt.get();
                        String subStr = String.join(", ", entry.getValue());
                        String directConvId = "DIRECT_T" + subjectTeacher.getId() + "_S" + effectiveStudentId;
                        ChatConversationSummaryDto stDto = buildStudentTeacherDirectSummary(subjectTeacher, effectiveStudentId, aca, directConvId, "Subject Teacher • " + subStr);
                        conversations.add(stDto);
                    }
                }
            }

            // Sort conversations: Group first, then individual, sorted by last message recently
            conversations.sort((a, b) -> {
                // Groups first
                if (a.getIsGroup() && !b.getIsGroup()) return -1;
                if (!a.getIsGroup() && b.getIsGroup()) return 1;

                if (a.getLastMessageTime() != null && b.getLastMessageTime() != null) {
                    return b.getLastMessageTime().compareTo(a.getLastMessageTime());
                }
                if (a.getLastMessageTime() != null) return -1;
                if (b.getLastMessageTime() != null) return 1;
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            });

            return ApplicationResponse.success("Fetched student conversations", conversations);

        } catch (Exception e) {
            log.error("Error fetching student conversations: ", e);
            return ApplicationResponse.error("Failed to fetch student conversations: " + e.getMessage());
        }
    }

    private ChatConversationSummaryDto buildStudentTeacherDirectSummary(com.solledex.NambaSchool.teacher.TeacherModel teacher, Long studentId, AcademicClassAssignment aca, String convId, String subtitlePrefix) {
        String className = aca.getClassEntity() != null ? aca.getClassEntity().getClassName() : "";
        String sectionName = aca.getSection() != null ? aca.getSection().getSectionName() : "";

        Optional<ChatMessage> lastMsgOpt = chatMessageRepository.findFirstByConversationIdAndIsDeletedFalseOrderByCreatedAtDesc(convId);
        String lastMessage = null;
        LocalDateTime lastMessageTime = null;
        String lastSenderName = null;
        Role lastSenderType = null;
        Long lastSenderId = null;

        if (lastMsgOpt.isPresent()) {
            ChatMessage msg = lastMsgOpt.get();
            lastMessage = msg.getMessage();
            if (msg.getMessageType() != MessageType.TEXT && (lastMessage == null || lastMessage.isEmpty())) {
                lastMessage = "[" + msg.getMessageType() + "]";
            }
            lastMessageTime = msg.getCreatedAt();
            lastSenderName = msg.getSenderName();
            lastSenderType = msg.getSenderType();
            lastSenderId = msg.getSenderId();
        }

        long unreadCount = 0;
        Optional<ChatMessageReadReceipt> receiptOpt = chatMessageReadReceiptRepository.findByConversationIdAndUserTypeAndUserId(convId, Role.STUDENT, studentId);
        if (receiptOpt.isPresent() && receiptOpt.get().getLastReadMessageId() != null) {
            unreadCount = chatMessageRepository.countUnreadMessagesAfterId(convId, receiptOpt.get().getLastReadMessageId(), studentId, Role.STUDENT);
        } else {
            unreadCount = chatMessageRepository.countTotalUnreadForUser(convId, studentId, Role.STUDENT);
        }

        return ChatConversationSummaryDto.builder()
                .conversationId(convId)
                .chatType(ChatType.DIRECT)
                .academicClassAssignmentId(aca.getId())
                .classId(aca.getClassEntity() != null ? aca.getClassEntity().getId() : null)
                .className(className)
                .sectionId(aca.getSection() != null ? aca.getSection().getId() : null)
                .sectionName(sectionName)
                .teacherId(teacher.getId())
                .studentId(studentId)
                .title(teacher.getDisplayName())
                .subtitle(subtitlePrefix)
                .avatarUrl(teacher.getPhoto())
                .lastMessage(lastMessage)
                .lastMessageTime(lastMessageTime)
                .lastSenderName(lastSenderName)
                .lastSenderType(lastSenderType)
                .lastSenderId(lastSenderId)
                .unreadCount(unreadCount)
                .isGroup(false)
                .isClassTeacher(aca.getClassTeacher() != null && aca.getClassTeacher().getId().equals(teacher.getId()))
                .build();
    }

    private Long resolveEffectiveTeacherId(Long teacherId, UserAccount currentUser) {
        if (teacherId != null) {
            return teacherId;
        }
        if (currentUser != null && currentUser.getTeacher() != null) {
            return currentUser.getTeacher().getId();
        }
        return null;
    }
}
