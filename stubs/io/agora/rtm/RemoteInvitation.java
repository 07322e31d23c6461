// Stand-in for Agora RTM 1.0 RemoteInvitation (never received: the stand-in has no peers).
package io.agora.rtm;

public interface RemoteInvitation {
    String getCallerId();

    String getContent();
}
