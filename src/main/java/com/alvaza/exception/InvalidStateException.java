/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.alvaza.exception;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
