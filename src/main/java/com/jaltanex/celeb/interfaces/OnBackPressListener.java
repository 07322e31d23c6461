/*
 * Declares no methods, so implementing it changes nothing about a class.
 */
package com.jaltanex.celeb.interfaces;

public interface OnBackPressListener {
}
