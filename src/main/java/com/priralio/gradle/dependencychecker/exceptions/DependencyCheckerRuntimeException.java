/*
 * Unchecked, message-only exception signalling a failed dependency check or parse.
 */
package com.priralio.gradle.dependencychecker.exceptions;

public class DependencyCheckerRuntimeException extends RuntimeException {
    public DependencyCheckerRuntimeException(String message) {
        super(message);
    }
}
