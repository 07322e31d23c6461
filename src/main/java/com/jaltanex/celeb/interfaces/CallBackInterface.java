/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.jaltanex.celeb.interfaces;

public interface CallBackInterface {
    void onCallback();
}
