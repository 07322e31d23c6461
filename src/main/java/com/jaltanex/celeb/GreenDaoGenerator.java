/*
 * Holds the JVM working directory with any backslashes replaced by forward slashes.
 */
package com.jaltanex.celeb;

public class GreenDaoGenerator {
    public static final String USER_DIR = System.getProperty("user.dir").replace("\\", "/");
}
