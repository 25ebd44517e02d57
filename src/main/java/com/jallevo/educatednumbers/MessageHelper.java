package com.jallevo.educatednumbers;

/** The kinds of message a popup shows. */
public class MessageHelper {
    public enum MessageType { INFO, WARNING }
}
