/*
 * Callback pair that ArcMenu calls after each toggle, once the items' visibility already matches
 * the new state.
 */
package com.elsazo.antitheftsecurityalarm.materialarcmenu;

/** Told when an ArcMenu opens or closes. */
public interface StateChangeListener {
    void onMenuOpened();

    void onMenuClosed();
}
