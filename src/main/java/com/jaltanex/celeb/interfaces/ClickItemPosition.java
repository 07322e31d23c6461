/*
 * Click callback that carries a touch code, the item position and the item as an untyped Object.
 */
package com.jaltanex.celeb.interfaces;

public interface ClickItemPosition {

    void onItemClick2(int touch, int position, Object object);
}
