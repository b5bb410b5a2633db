/*
 * Per-module delete and restore checks, indexed in DeletionRegistry by lowercased module name.
 */
package com.solledex.NambaSchool.trash.validator;

public interface DeleteValidator {

    String getModuleName();

    void validateDelete(Long recordId);

    void validateRestore(Long recordId);
}
