/*
 * Receives the positive or negative button click from a two-button dialog, together with that
 * dialog.
 */
package com.jaltanex.celeb.interfaces;

import android.content.DialogInterface;

public interface DialogTwoButtonInterFace {
    void onPositiveClick(DialogInterface dialogInterface);
    void onNegativeClick(DialogInterface dialogInterface);
}
