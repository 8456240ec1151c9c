/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.alvaza.exception;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
