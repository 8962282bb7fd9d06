package com.gartedex.application.utils;

/**
 * This class defines the exception for the 'PropertyHelper' class.
 */
public class PropertyHelperException extends Exception {

    /**
     * @param message String, detailed message describing the exception
     * @param cause Throwable, throwable cause
     */
    public PropertyHelperException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * @param message String, detailed message describing the exception
     */
    public PropertyHelperException(String message) {
        super(message);
    }
}
