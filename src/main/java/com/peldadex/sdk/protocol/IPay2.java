/*
 * Adds ownedPurchases to IPay and inherits its PLUGIN_TYPE of 2.
 */
package com.peldadex.sdk.protocol;

public interface IPay2 extends IPay {

    void ownedPurchases();

}
