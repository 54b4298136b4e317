/*
 * Declares the analytics plugin contract, registered under plugin type 5. It covers login and
 * logout, payments and bonuses, item buys and uses, level and task start, finish and fail,
 * level-ups and payment requests.
 */
package com.peldadex.sdk.protocol;

public interface IAnalytics extends IPlugin {

    int PLUGIN_TYPE = 5;

    void login(String playerId);

    void logout();

    /**
     * Currency is an int here, while payRequest below takes a String currencyType.
     */
    void pay(String orderId, double amount, int currency);

    void bonus(String resourceId, int resourceCount, double cost, int currency);

    void buy(String itemId, int itemCount, double cost);

    void use(String itemId, int itemCount, double cost);

    void startLevel(String level);

    void finishLevel(String level);

    void failLevel(String level);

    void startTask(String taskId, String taskDesc);

    void finishTask(String taskId);

    void failTask(String taskId);

    void levelup(int level);

    void payRequest(String orderId, String itemId, double amount, String currencyType);
}
