/*
 * Receives the outcome of a manual order query.
 */
package com.peldadex.sdk.utils.extra;

public interface OnQueryCallback {

    void onQueryOrderCompleted(boolean isSuc, ReceiptsResult result);

}
