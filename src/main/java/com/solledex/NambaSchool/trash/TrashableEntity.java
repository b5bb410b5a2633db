package com.solledex.NambaSchool.trash;

/**
 * Entities that can be moved to the Trash.
 */
public interface TrashableEntity {

    /**
     * Returns a boxed Long, so callers must allow for null.
     */
    Long getId();

    /**
     * A human-readable name for this record.
     */
    String getDisplayName();
}
