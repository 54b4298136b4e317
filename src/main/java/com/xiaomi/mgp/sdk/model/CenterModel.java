/*
 * Item for one entry in a user-center module list, holding the module id plus icon and title
 * resource ids that PluginsUtil looks up once in the constructor. The setters change the stored
 * values without looking them up again.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.constants.Constants.CenterModuleCode;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import java.io.Serializable;

public class CenterModel implements Serializable {

    private int modelId;      // 模块Id
    private int iconRes;      // 模块icon
    private int titleText;    // 模块名称

    private boolean isBind = false;
    private int currentModlId = -1;
    private String phoneNum = "";

    public CenterModel(int modelId) {
        this.modelId = modelId;
        this.iconRes = PluginsUtil.getModuleIcon(modelId);
        this.titleText = PluginsUtil.getModuleName(modelId);
    }

    /**
     * Bind entry: modelId is CENTER_MODULE_BIND, while the icon, title and currentModlId all come
     * from CENTER_MODULE_LINK, so the entry keeps its bind id but is drawn as the link module.
     */
    public CenterModel(boolean isBind, String phone) {
        this.modelId = CenterModuleCode.CENTER_MODULE_BIND;
        this.isBind = isBind;
        this.phoneNum = phone;
        this.currentModlId = CenterModuleCode.CENTER_MODULE_LINK;

        this.iconRes = PluginsUtil.getModuleIcon(CenterModuleCode.CENTER_MODULE_LINK);
        this.titleText = PluginsUtil.getModuleName(CenterModuleCode.CENTER_MODULE_LINK);
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTitleText() {
        return titleText;
    }

    public void setTitleText(int titleText) {
        this.titleText = titleText;
    }

    public boolean isBind() {
        return this.isBind;
    }

    public int getCurrentModlId() {
        return this.currentModlId;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }
}
