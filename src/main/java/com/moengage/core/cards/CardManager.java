package com.moengage.core.cards;

import android.content.Context;

import com.moengage.core.Logger;

/**
 * Handles calls to the cards module.
 */
public class CardManager {

    /**
     * Created lazily by getInstance(); the field is not volatile, so double-checked locking gives
     * no ordering guarantee across threads.
     */
    public static CardManager instance;
    public CardHandler handler;

    public CardManager()
    {
        // Loading happens once per instance, so a cards module absent at construction stays absent
        // for this singleton.
        loadHandler();
    }

    public static CardManager getInstance()
    {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }

        return instance;
    }

    /**
     * Loads the {@link CardHandler} implementation from the cards module.
     */
    public final void loadHandler()
    {
        try {
            // Loaded by reflection so the core builds and runs without the cards module; the class
            // needs a public no-argument constructor.
            handler = (CardHandler) Class.forName("com.moengage.cards.CardHandlerImpl").newInstance();
        } catch (Exception e) {
            // Any failure, including a cast error, leaves handler null and makes every proxy call
            // a no-op.
            Logger.debug("CardManager loadHandler() : Card module not found.");
        }
    }

    /**
     * Proxy method to trigger call to {@link CardHandler#syncCards(Context)} implementation method.
     * @param context Context of the application.
     */
    public void syncCards(Context context)
    {
        // A null handler means the cards module is missing, so the call is silently dropped.
        if (handler != null) {
            handler.syncCards(context);
        }
    }

    /**
     * Proxy method to trigger call to {@link CardHandler#showCards(Context)} implementation method.
     * @param context Context of the application.
     */
    public void showCards(Context context)
    {
        if (handler != null) {
            handler.showCards(context);
        }
    }
}
