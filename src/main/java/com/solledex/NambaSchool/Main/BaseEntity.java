package com.solledex.NambaSchool.Main;

import jakarta.persistence.MappedSuperclass;

import lombok.NoArgsConstructor;

/**
 * Common superclass of entities. It maps no columns: subclasses declare their own id and
 * timestamps.
 */
@MappedSuperclass
@NoArgsConstructor
public abstract class BaseEntity {
}
