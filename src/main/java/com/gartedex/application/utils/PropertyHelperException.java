package com.gartedex.application.utils;

/**
 * This class defines the exception for the 'PropertyHelper' class.
 */
public class PropertyHelperException extends Exception {

    /**
     * @param message String, detailed message describing the exception
     * @param cause Throwable, throwable cause (not retained)
     */
    public PropertyHelperException(String message, Throwable cause) {
        // Because the cause is not kept, getCause() returns null and callers see only the message.
        super(message);
    }
    
    /**
     * @param message String, detailed message describing the exception
     */
    public PropertyHelperException(String message) {
        super(message);
    }
}
