package com.jallevo.educatednumbers;

/** What a details screen is asked for, filled from the navigation state. */
public class RequestParameters {
    final AppConfig config;
    int screenId;
    boolean locked = true;

    public RequestParameters(AppConfig config) {
        this.config = config;
    }
}
