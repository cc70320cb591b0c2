/*
 * MainGame casts its Context to this type, so the host activity must implement it.
 */
package com.soltanor.cleanerApp.game2048;

/**
 * Implemented by the host activity. The game calls it once when it is lost, so an ad can be shown
 * before the lose screen.
 */
public interface AdsCallback {
    void showAds();
}
