/*
 * Single callback with no arguments, so the listener gets no reason and no user for the logout.
 */
package com.game.sdk.service;

/**
 * Called when the player logs out (from the game or from the user center).
 */
public interface ILogoutListener {

    void onLogout();
}
