package com.jallevo.educatednumbers;

/** One row of a statistics list: its columns and whether it is a bonus number's. */
public class StatsRow {
    public final String[] columns;
    public final boolean bonus;

    public StatsRow(boolean bonus, String... columns) {
        this.bonus = bonus;
        this.columns = columns;
    }
}
