/*
 * Exercises the chat endpoints on classes built by ClassSetUp. The teacher side uses the teacher's
 * token, and the student side uses either the school token or a student account. Conversation ids
 * follow two patterns that the tests build by hand: GROUP_ plus the class assignment id, and
 * DIRECT_T plus the teacher id, _S and the student id, so teacher 12 and student 34 give
 * DIRECT_T12_S34. Unread counts are checked after sends, replies, history reads and mark-read
 * calls, to show which of them move a reader's mark.
 */
package com.solledex.NambaSchool.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Teacher-student chat: the teacher's and the student's directories, sending, history, read marks and unread counts. */
class ChatTest extends ClassSetUp {

    /**
     * Returns the first element whose field, read as text, equals String.valueOf(value), so long
     * ids and strings match alike; on no match it fails with the whole list in the message.
     */
    private static JsonNode find(JsonNode list, String field, Object value) {
        for (JsonNode item : list) {
            if (item.path(field).asText().equals(String.valueOf(value))) {
                return item;
            }
        }
        throw new AssertionError("no " + field + "=" + value + " in " + list);
    }

    @Test
    void teacherSeesClassStudentsAndConversationsAndStudentSeesGroupAndTeacher() {
        SchoolClass c = schoolClass(2);
        JsonNode classes = call("GET", "/api/chat/teacher/classes", c.teacherToken(), null).ok().data();
        // The teacher's class list includes the new assignment, with the teacher as class teacher
        // and both students counted.
        JsonNode mine = find(classes, "academicClassAssignmentId", c.acaId());
        assertTrue(mine.path("isClassTeacher").asBoolean());
        assertEquals(2, mine.path("totalStudents").asLong());
        assertEquals("GROUP_" + c.acaId(), mine.path("groupConversationId").asText());

        JsonNode students = call("GET", "/api/chat/classes/" + c.acaId() + "/students", c.teacherToken(), null).ok().data();
        assertEquals(2, students.size());
        // Each student row already carries its direct conversation id, although no message has
        // been sent yet.
        assertEquals("DIRECT_T" + c.teacherId() + "_S" + c.studentIds().get(0),
                find(students, "studentId", c.studentIds().get(0)).path("conversationId").asText());

        JsonNode cards = call("GET", "/api/chat/conversations?acaId=" + c.acaId(), c.teacherToken(), null).ok().data();
        assertTrue(find(cards, "conversationId", "GROUP_" + c.acaId()).path("isGroup").asBoolean());

        // The student's cards are fetched with the school token and the studentId; the group card
        // comes first, and the direct card names the teacher.
        JsonNode studentCards = call("GET", "/api/chat/student/conversations?studentId=" + c.studentIds().get(0),
                school().token(), null).ok().data();
        assertEquals("GROUP_" + c.acaId(), studentCards.path(0).path("conversationId").asText());
        assertEquals(c.teacherId(), find(studentCards, "conversationId",
                "DIRECT_T" + c.teacherId() + "_S" + c.studentIds().get(0)).path("teacherId").asLong());
    }

    @Test
    void messagesAreSentReadAndCountedAsUnreadUntilRead() {
        SchoolClass c = schoolClass(1);
        long studentId = c.studentIds().get(0);
        String direct = "DIRECT_T" + c.teacherId() + "_S" + studentId;
        // A HashMap, so the reply below can copy it and overwrite keys.
        Map<String, Object> toStudent = new HashMap<>(Map.of("chatType", "DIRECT", "teacherId", c.teacherId(), "studentId", studentId,
                "academicClassAssignmentId", c.acaId(), "recipientType", "STUDENT", "recipientId", studentId, "message", "Hello"));
        JsonNode sent = call("POST", "/api/chat/send", c.teacherToken(), toStudent).ok().data();
        assertEquals(direct, sent.path("conversationId").asText());
        assertEquals("TEACHER", sent.path("senderType").asText());
        assertEquals(c.teacherId(), sent.path("senderId").asLong());

        String cards = "/api/chat/student/conversations?studentId=" + studentId;
        // The teacher's message is the student's single unread one.
        assertEquals(1, find(call("GET", cards, school().token(), null).ok().data(), "conversationId", direct).path("unreadCount").asLong());

        // The reply keeps the DIRECT routing fields and swaps sender and recipient.
        Map<String, Object> reply = new HashMap<>(toStudent);
        reply.putAll(Map.of("senderType", "STUDENT", "senderId", studentId, "recipientType", "TEACHER",
                "recipientId", c.teacherId(), "message", "Hi sir"));
        call("POST", "/api/chat/send", school().token(), reply).ok();
        call("POST", "/api/chat/send", c.teacherToken(), Map.of("chatType", "CLASS_GROUP", "academicClassAssignmentId", c.acaId(),
                "message", "Hi class")).ok();

        // The teacher counts only the student's reply, directUnread 1 and totalUnread 1, so the
        // teacher's own group message is not counted for its sender.
        JsonNode unread = call("GET", "/api/chat/unread-summary", c.teacherToken(), null).ok().data();
        assertEquals(1, unread.path("directUnread").asLong());
        assertEquals(1, unread.path("totalUnread").asLong());
        JsonNode studentCards = call("GET", cards, school().token(), null).ok().data();
        assertEquals(0, find(studentCards, "conversationId", direct).path("unreadCount").asLong(), "the reply moved the student's read mark");
        // The group message is still unread for the student.
        assertEquals(1, find(studentCards, "conversationId", "GROUP_" + c.acaId()).path("unreadCount").asLong());
        assertEquals(1, call("GET", "/api/chat/unread-summary?userId=" + studentId + "&userType=STUDENT", school().token(), null)
                .ok().data().path("totalUnread").asLong(), "the student's summary counts the group message");

        // Reading history as the student returns both direct messages with the first one sent at
        // index 0; reading the group history then clears the group's unread count.
        JsonNode history = call("GET", "/api/chat/messages?conversationId=" + direct + "&userId=" + studentId + "&userType=STUDENT",
                school().token(), null).ok().data();
        assertEquals(2, history.size());
        assertEquals("Hello", history.path(0).path("message").asText());
        call("GET", "/api/chat/messages?conversationId=GROUP_" + c.acaId() + "&userId=" + studentId + "&userType=STUDENT",
                school().token(), null).ok();
        assertEquals(0, find(call("GET", cards, school().token(), null).ok().data(), "conversationId", "GROUP_" + c.acaId())
                .path("unreadCount").asLong());

        // Marking the direct conversation read as the teacher brings the teacher's total to zero.
        call("POST", "/api/chat/mark-read", c.teacherToken(), Map.of("conversationId", direct)).ok();
        assertEquals(0, call("GET", "/api/chat/unread-summary", c.teacherToken(), null).ok().data().path("totalUnread").asLong());
    }

    @Test
    void aStudentReadsAndMarksReadAsItselfWhateverIdItPasses() {
        // Two students; the teacher writes only to the second, so the first has nothing unread.
        SchoolClass c = schoolClass(2);
        long other = c.studentIds().get(1);
        String direct = "DIRECT_T" + c.teacherId() + "_S" + other;
        call("POST", "/api/chat/send", c.teacherToken(), Map.of("chatType", "DIRECT", "teacherId", c.teacherId(), "studentId", other,
                "academicClassAssignmentId", c.acaId(), "recipientType", "STUDENT", "recipientId", other, "message", "Hello")).ok();
        // A STUDENT login is registered on the first student's email, so its token stands for that
        // student.
        String email = jdbc.queryForObject("SELECT email FROM " + table("student") + " WHERE id = ?", String.class, c.studentIds().get(0));
        String loginId = "STU" + unique();
        call("PUT", "/api/school/sign/register", school().token(), Map.of("firstname", "Stu", "userName", email, "password", "Stud1234",
                "role", "STUDENT", "loginid", loginId)).ok();
        String student = login(loginId, "Stud1234", school().userId());

        // The student asks for the other's history and marks it read naming the other as reader;
        // the assertions below show both calls act for the caller instead.
        call("GET", "/api/chat/messages?conversationId=" + direct + "&userId=" + other + "&userType=STUDENT", student, null).ok();
        call("POST", "/api/chat/mark-read", student, Map.of("conversationId", direct, "readerId", other, "readerType", "STUDENT")).ok();
        assertEquals(1, find(call("GET", "/api/chat/student/conversations?studentId=" + other, school().token(), null).ok().data(),
                "conversationId", direct).path("unreadCount").asLong(), "the other student's message stays unread");
        assertEquals(0, call("GET", "/api/chat/unread-summary?userId=" + other + "&userType=STUDENT", student, null).ok().data()
                .path("totalUnread").asLong(), "the summary is the caller's own");
    }

    @Test
    void directMessageNeedsBothPartiesAndGroupMessageItsClass() {
        // A class with no students is enough, since every send below is rejected.
        SchoolClass c = schoolClass(0);
        // A DIRECT message without student or recipient, a group message without its class, and a
        // group message without text are each answered with status error.
        assertEquals("error", call("POST", "/api/chat/send", c.teacherToken(), Map.of("chatType", "DIRECT", "teacherId", c.teacherId(),
                "message", "x")).body().path("status").asText());
        assertEquals("error", call("POST", "/api/chat/send", c.teacherToken(), Map.of("chatType", "CLASS_GROUP", "message", "x"))
                .body().path("status").asText());
        assertEquals("error", call("POST", "/api/chat/send", c.teacherToken(), Map.of("chatType", "CLASS_GROUP",
                "academicClassAssignmentId", c.acaId())).body().path("status").asText());
    }
}
