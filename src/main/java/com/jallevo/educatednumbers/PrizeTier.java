package com.jallevo.educatednumbers;

/** A prize tier: how many main and bonus numbers a ticket must match. */
public class PrizeTier {
    public String name;
    public int matchedNumbers;
    public int matchedBonus;
}
