/*
 * Account roles that repositories filter users and accounts by.
 */
package com.solledex.NambaSchool.user;

public enum Role {

    USER,
    ADMIN,
    CLIENT,
    EMPLOYEE,
    EMPADMIN,
    TEACHER,
    STUDENT,
    PARENTS,

    HR,

    PRINCIPAL,
    VICE_PRINCIPAL
}
