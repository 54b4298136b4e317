/*
 * Push plugin, type 3: manages aliases and tags, schedules a notification with given content, and
 * starts or stops push.
 */
package com.peldadex.sdk.protocol;

public interface IPush extends IPlugin {

    int PLUGIN_TYPE = 3;

    void addAlias(String alias);

    void removeAlias(String alias);

    void addTags(String... tags);

    void removeTags(String... tags);

    void scheduleNotification(String content);

    void startPush();

    void stopPush();

}
