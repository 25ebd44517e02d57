package com.jallevo.educatednumbers;

/** Carries the navigation state into request parameters. */
public class NavigationHelper {

    public static void applyState(NavigationState state, RequestParameters parameters, boolean fromCurrentScreen) {
        parameters.screenId = state.screenId;
        parameters.locked = state.locked;
    }
}
