/*
 * WorkerThread owns one instance: configEngine writes clientRole, and channel is set after a join
 * and cleared after a leave.
 */
package com.jaltanex.celeb.livestreaming.model;

/**
 * What the worker last set on the engine: the client role, the local uid and the joined channel.
 */
public class EngineConfig {
    public int clientRole;
    public int uid;
    public String channel;
}
