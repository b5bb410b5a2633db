package com.solledex.NambaSchool.exception;

/**
 * <pre>
     * Custom exception thrown when random code generation fails
 * </pre>
 */
public class RandomCodeGenerationException extends Exception {
    /**
     * Checked exception, unlike the others here: callers must catch or declare it.
     */
    public RandomCodeGenerationException(String message) {
        super(message);
    }
}
