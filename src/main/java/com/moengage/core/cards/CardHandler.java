package com.moengage.core.cards;

import android.content.Context;

import androidx.annotation.WorkerThread;

/**
 * Interface for all the functionality of Cards module.
 */
public interface CardHandler {

    /**
     * Runs on a worker thread, so implementations may block.
     */
    @WorkerThread void syncCards(Context context);

    /**
     * Has no thread annotation.
     */
    void showCards(Context context);
}
