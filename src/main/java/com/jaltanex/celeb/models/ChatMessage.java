/*
 * Plain holder for one chat line: text, sender, type, the read, reply and system values as
 * strings, picture, sender name and date.
 */
package com.jaltanex.celeb.models;

public class ChatMessage {
    public String message;
    public String message_by;
    public String type;
    public String read;
    public String reply;
    public String system;
    public String picture;
    public String name;
    public String date;
}
