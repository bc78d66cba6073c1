package com.ixvoza.gui;

import app.core.Screen;

public interface FooterbarItem {

    /**
     * Screen whose footer item is marked selected when the footer attaches.
     */
    Screen getSelectedItem();

    /**
     * Can we currently switch to another screen?
     * Determines if {@code FooterNavigator} will call {@code switchTo} when a footer item is clicked.
     */
    boolean canSelect(Screen screen);
}
