// Stand-in for Agora RTM 1.0 RtmCallManager: invitations are "sent" (onSuccess) but no peer ever answers.
package io.agora.rtm;

public class RtmCallManager {
    private final RtmClient client;
    private RtmCallEventListener eventListener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /**
     * Reports success without contacting the callee, so no event listener callback ever follows,
     * unlike the SDK.
     */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        client.report(() -> {
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.eventListener = listener;
    }
}
