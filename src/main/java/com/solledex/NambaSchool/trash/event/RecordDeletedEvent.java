/*
 * Spring application event that carries a module name, a record id and a user id, set once in the
 * constructor and read back through getters by whichever listener receives it.
 */
package com.solledex.NambaSchool.trash.event;

import org.springframework.context.ApplicationEvent;

public class RecordDeletedEvent extends ApplicationEvent {

    private final String module;
    private final Long recordId;
    private final Long userId;

    public RecordDeletedEvent(Object source, String module, Long recordId, Long userId) {
        // ApplicationEvent needs a source object and also records when the event was created.
        super(source);
        this.module = module;
        this.recordId = recordId;
        this.userId = userId;
    }

    public String getModule() { return module; }
    public Long getRecordId() { return recordId; }
    public Long getUserId() { return userId; }
}
