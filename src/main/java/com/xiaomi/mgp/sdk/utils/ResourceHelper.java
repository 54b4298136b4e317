package com.xiaomi.mgp.sdk.utils;

/**
 * 与 com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper 相同 (getIdentifier / getString / getStringByIdentifier)
 */
public class ResourceHelper extends com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper {
}
