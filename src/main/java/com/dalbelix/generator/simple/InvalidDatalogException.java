/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.dalbelix.generator.simple;

public class InvalidDatalogException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public InvalidDatalogException(String string) {
        super(string);
    }
}
