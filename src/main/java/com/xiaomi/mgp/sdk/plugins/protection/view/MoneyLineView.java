/*
 * A vertical layout, built in code, with a horizontal progress bar above a centered text line.
 * setProgress fills both from amounts given in fen.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * @description 　本月累计消费进度条: 已消费金额 / 每月限额 (单位: 分, 显示为元).
 */
public class MoneyLineView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView moneyView;

    public MoneyLineView(Context context) {
        super(context);
        initView(context);
    }

    public MoneyLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moneyView = new TextView(context);
        moneyView.setGravity(Gravity.CENTER);
        addView(moneyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param max 每月限额(分)
     * @param cur 本月已消费(分)
     */
    public void setProgress(int max, int cur) {
        progressBar.setMax(max);
        // Capping at max keeps the bar full on overspend while the text still shows the real
        // amount. For example, max 20000 and cur 25000 give a full bar and the text 250元 / 限额200元.
        progressBar.setProgress(Math.min(cur, max));
        moneyView.setText("本月已消费" + toYuan(cur) + "元 / 限额" + toYuan(max) + "元");
    }

    private static String toYuan(int fen) {
        // Exact decimal division avoids float error: 12345 fen gives 123.45, 100 gives 1 and 5
        // gives 0.05.
        return new BigDecimal(fen).divide(new BigDecimal(100)).toString();
    }
}
