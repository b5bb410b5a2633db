/*
 * Names the two outcomes a promotion decision can hold.
 */
package com.solledex.NambaSchool.studentpromotion;

public enum PromotionDecision {
    PROMOTE,
    DETAIN
}
