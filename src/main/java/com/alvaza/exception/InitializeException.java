/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.alvaza.exception;

public class InitializeException extends Exception {
    public InitializeException(String message) {
        super(message);
    }
}
