package com.peldadex.sdk.utils;

/**
 * The "R.type.name" lookups are the channel SDK's; the static methods are inherited from it.
 */
public class ResourceHelper extends com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper {
}
