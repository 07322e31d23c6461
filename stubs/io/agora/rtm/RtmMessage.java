// Stand-in for Agora RTM 1.0 RtmMessage.
package io.agora.rtm;

public abstract class RtmMessage {
    public abstract String getText();
}
