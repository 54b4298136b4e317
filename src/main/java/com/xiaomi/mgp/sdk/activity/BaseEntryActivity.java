/*
 * Fixes the start-up order for subclasses: createPresenter runs before initView, both after the
 * framework's onCreate, so a view set up in initView can already use the presenter.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * SDK页面基类: onCreate 中先创建 presenter, 再初始化界面
 */
public abstract class BaseEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
        initView();
    }

    protected abstract void createPresenter();

    protected abstract void initView();
}
