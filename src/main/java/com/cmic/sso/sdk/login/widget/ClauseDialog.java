/*
 * Shows a clause page in a full-window dialog: a vertical layout holding a title bar above a
 * WebView with JavaScript enabled that loads the given URL. The constructor runs setupWindow. That
 * method styles the window from the shared theme config, builds the content view, then wires the
 * WebView and loads the page. Dismissing the dialog stops page loading, and so does the default
 * back button.
 */
package com.cmic.sso.sdk.login.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.cmic.sso.sdk.login.AuthThemeConfig;
import com.cmic.sso.sdk.login.auth.AuthnHelper;
import com.cmic.sso.sdk.login.utils.TitleBarUtils;

public class ClauseDialog extends Dialog {
    private String url, title;
    private WebView wb;

    /**
     * The whole dialog is built right away, so title and url must be assigned before setupWindow
     * runs, because it reads both.
     */
    public ClauseDialog(Context context, int theme, String title, String url) {
        super(context, theme);
        this.title = title;
        this.url = url;
        setupWindow();
    }

    private ViewGroup createContentView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);

        // A value of -1 means no custom title layout is configured, which selects the default
        // title bar below.
        int layoutResID = AuthnHelper.getInstance(null).getAuthThemeConfig().getClauseLayoutResID();
        // A null or empty title falls back to the fixed default heading.
        String titleS = TextUtils.isEmpty(title) ? "服务条款" : title;

        View customView;
        View.OnClickListener backClickListener = null;
        int statusBarColor = 0;

        // A custom layout supplies its own title bar view, so no back listener and a zero status
        // colour are passed. The default path passes a null view and supplies both.
        if (layoutResID != -1) {
            customView = getLayoutInflater().inflate(layoutResID, linearLayout, false);
        } else {
            customView = null;
            statusBarColor = 0x222222;
            // The listener reads the wb field only when clicked, and wb is assigned later in this
            // method, so it is set before the bar can be tapped. cancel() also dismisses, and
            // dismiss stops loading again.
            backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    wb.stopLoading();
                    cancel();
                }
            };
        }
        linearLayout.addView(TitleBarUtils.createTitleBar(getContext(),
                customView,
                0x111111,
                statusBarColor,
                titleS,
                backClickListener));

        // wb is created here, not in the constructor, so setupWindow must call this method before
        // it touches the WebView.
        wb = new WebView(getContext());
        WebSettings set = wb.getSettings();
        set.setJavaScriptEnabled(true);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.addView(wb, p2);

        return linearLayout;
    }

    protected void setupWindow() {
        // This must come before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        AuthThemeConfig authThemeConfig = AuthnHelper.getInstance(null).getAuthThemeConfig();

        // A zero config colour leaves the system bars untouched. Otherwise the same colour goes to
        // both the status and navigation bars, which needs the draw-backgrounds flag set and the
        // translucent flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && authThemeConfig.getStatusBarColor() != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(authThemeConfig.getStatusBarColor());
            getWindow().setNavigationBarColor(authThemeConfig.getStatusBarColor());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing 0 when the theme is not light clears every system UI visibility flag, not
            // only the light-status one.
            getWindow().getDecorView().setSystemUiVisibility(authThemeConfig.isLightColor() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        }

        setContentView(createContentView());
        // Below API 17, these named interfaces are removed from the WebView before any page loads.
        if (Build.VERSION.SDK_INT < 17) {
            wb.removeJavascriptInterface("searchBoxJavaBridge_");
            wb.removeJavascriptInterface("accessibility");
            wb.removeJavascriptInterface("accessibilityTraversal");
        }

        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                Tracker.onPageFinished(this, webView, s);
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Tracker.onPageStarted(this, webView, s, bitmap);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                wb.loadUrl(s);
                return true;
            }
        });
        wb.loadUrl(url);

    }

    @Override
    public void dismiss() {
        // Loading is halted whenever the dialog closes, including through cancel(), which routes
        // here.
        super.dismiss();
        wb.stopLoading();
    }
}
