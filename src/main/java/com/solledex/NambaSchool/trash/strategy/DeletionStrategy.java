/*
 * Per-module contract for deleting, restoring and permanently removing a record, found through
 * DeletionRegistry by getModuleName.
 */
package com.solledex.NambaSchool.trash.strategy;

import com.solledex.NambaSchool.trash.DeleteReason;

public interface DeletionStrategy {

    String getModuleName();

    void softDelete(Long recordId, Long userId, DeleteReason reason, String note);

    void restore(Long recordId, Long userId);

    void permanentDelete(Long recordId);
}
