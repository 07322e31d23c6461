/*
 * Holds a single message string for help and support.
 */
package com.jaltanex.celeb.models.HelpSupport;

public class HelpSupport {
    public String message;
}
