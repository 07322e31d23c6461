/*
 * Pairs an event name with a coin amount held as text.
 */
package com.jaltanex.celeb.models;

public class RewardProgram {
    public String event;
    public String coins;
}
