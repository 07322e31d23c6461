/*
 * Reports whether deep link generation succeeded, as a boxed Boolean that can also be null.
 */
package com.jaltanex.celeb.interfaces;

public interface OnDeepLinkedGenerated {
    void onLinkGenerated(Boolean status);
}
