package com.solledex.NambaSchool.trash.dependency;

import com.solledex.NambaSchool.trash.dto.DeletionDependency;

import java.util.List;

/**
 * Strategy interface — each module implements this to tell the core
 * what records depend on a given entity before it can be deleted.
 */
public interface DependencyAnalyzer {

    /**
     * The module these dependencies are reported for.
     */
    String getModuleName();

    /**
     * Each entry pairs a dependent module with how many records reference the entity.
     */
    List<DeletionDependency> analyze(Long entityId);
}
