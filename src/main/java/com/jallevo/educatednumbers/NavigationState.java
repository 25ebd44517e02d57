package com.jallevo.educatednumbers;

/** Where the user is: the screen shown and whether purchases are still locked. */
public class NavigationState {
    public int screenId;
    public boolean locked = true;
}
