// Stand-in for the ByteDance AppLog SDK: the game helper's ad and game-state events, logged through
// AppLog. Extra params, when given, are added to the event.
package com.bytedance.applog.game;

import org.json.JSONObject;

public class WhalerGameHelper {

    public static void adButtonClick(String adType, String positionType, String position, JSONObject other) {
        GameReportHelper.track("gt_ad_button_click", other, "ad_type", adType, "ad_position_type", positionType,
                "ad_position", position);
    }

    public static void adShow(String adType, String positionType, String position, JSONObject other) {
        GameReportHelper.track("gt_ad_show", other, "ad_type", adType, "ad_position_type", positionType,
                "ad_position", position);
    }

    public static void adShowEnd(String adType, String positionType, String position, String result,
                                 JSONObject other) {
        GameReportHelper.track("gt_ad_show_end", other, "ad_type", adType, "ad_position_type", positionType,
                "ad_position", position, "result", result);
    }

    public static void gameInitInfo(int level, String coinType, int coinLeft, JSONObject other) {
        GameReportHelper.track("gt_init_info", other, "lev", level, "coin_type", coinType, "coin_left", coinLeft);
    }
}
