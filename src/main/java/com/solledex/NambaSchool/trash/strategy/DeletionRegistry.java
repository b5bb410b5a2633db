/*
 * Collects every DeletionStrategy, DependencyAnalyzer and DeleteValidator bean that Spring
 * injects, and indexes each kind by its module name in lowercase, so callers can find a module's
 * handlers without regard to case. The three maps are filled once in the constructor and only read
 * afterwards.
 */
package com.solledex.NambaSchool.trash.strategy;

import com.solledex.NambaSchool.trash.dependency.DependencyAnalyzer;
import com.solledex.NambaSchool.trash.validator.DeleteValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeletionRegistry {

    private final Map<String, DeletionStrategy> strategies = new HashMap<>();
    private final Map<String, DependencyAnalyzer> analyzers = new HashMap<>();
    private final Map<String, DeleteValidator> validators = new HashMap<>();

    @Autowired
    public DeletionRegistry(
            List<DeletionStrategy> strategyList,
            List<DependencyAnalyzer> analyzerList,
            List<DeleteValidator> validatorList) {

        for (DeletionStrategy s : strategyList) {
            // If two beans of one kind report the same module name ignoring case, the one later in
            // the injected list replaces the earlier one.
            strategies.put(s.getModuleName().toLowerCase(), s);
        }
        for (DependencyAnalyzer a : analyzerList) {
            analyzers.put(a.getModuleName().toLowerCase(), a);
        }
        for (DeleteValidator v : validatorList) {
            validators.put(v.getModuleName().toLowerCase(), v);
        }
    }

    public DeletionStrategy getStrategy(String module) {
        // The argument is lowercased the same way, so "Student" and "student" find the same entry;
        // an unregistered module gives null, and a null module throws NullPointerException.
        return strategies.get(module.toLowerCase());
    }

    public DependencyAnalyzer getAnalyzer(String module) {
        return analyzers.get(module.toLowerCase());
    }

    public DeleteValidator getValidator(String module) {
        return validators.get(module.toLowerCase());
    }
}
