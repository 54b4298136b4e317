/*
 * Receives the product ID list from a restore query.
 */
package com.peldadex.sdk.utils.extra;

import java.util.ArrayList;

public interface OnSubscribesQueryCallback {

    void onResult(boolean success, ArrayList<String> subscribeList);

}
