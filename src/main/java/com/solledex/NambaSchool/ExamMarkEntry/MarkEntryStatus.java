/*
 * Four fixed mark-entry states; their ordinals follow this declaration order.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

public enum MarkEntryStatus { DRAFT, SUBMITTED, PUBLISHED, LOCKED }
