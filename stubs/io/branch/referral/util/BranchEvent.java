// Stand-in for Branch's BranchEvent: logEvent(context) keeps the event in memory, readable through getLoggedEvents().
package io.branch.referral.util;

import android.content.Context;

import io.branch.indexing.BranchUniversalObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BranchEvent {
    private static final List<BranchEvent> LOGGED = new ArrayList<>();
    private final String eventName;
    private final List<BranchUniversalObject> contentItems = new ArrayList<>();
    private String description;

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        eventName = event.getName();
    }

    public BranchEvent setDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchEvent addContentItems(BranchUniversalObject... items) {
        contentItems.addAll(Arrays.asList(items));
        return this;
    }

    /**
     * Branch sends the event to its servers, while this stub only appends it to a list in memory
     * for getLoggedEvents, which Branch lacks.
     */
    public boolean logEvent(Context context) {
        synchronized (LOGGED) {
            LOGGED.add(this);
        }
        return true;
    }

    public static List<BranchEvent> getLoggedEvents() {
        synchronized (LOGGED) {
            return new ArrayList<>(LOGGED);
        }
    }

    public String getEventName() {
        return eventName;
    }

    public String getDescription() {
        return description;
    }

    public List<BranchUniversalObject> getContentItems() {
        return new ArrayList<>(contentItems);
    }
}
