/*
 * Registers a Spring repository bean for TimeTableEntryDao that declares no members.
 */
package com.solledex.NambaSchool.MainDAoImpl;

import com.solledex.NambaSchool.MainDao.TimeTableEntryDao;

import org.springframework.stereotype.Repository;

@Repository
public class TimeTableEntryDaoImpl implements TimeTableEntryDao {
}
