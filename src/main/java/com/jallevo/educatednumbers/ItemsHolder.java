package com.jallevo.educatednumbers;

import java.util.ArrayList;

/** Receives the items a popup lists. */
public interface ItemsHolder {
    ArrayList<ListItem> getItems();

    void setItems(ArrayList<ListItem> items);
}
