// Stand-in for Agora RTM 1.0 LocalInvitation.
package io.agora.rtm;

public class LocalInvitation {
    private final String calleeId;
    private String content;

    /**
     * Unlike the RTM SDK, where LocalInvitation is an interface obtained from RtmCallManager, this
     * stub is a concrete class with a package-private constructor.
     */
    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
