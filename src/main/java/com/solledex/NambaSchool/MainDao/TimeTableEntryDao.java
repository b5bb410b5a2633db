/*
 * Names a data-access type for timetable entries; it declares no methods.
 */
package com.solledex.NambaSchool.MainDao;

public interface TimeTableEntryDao {
}
