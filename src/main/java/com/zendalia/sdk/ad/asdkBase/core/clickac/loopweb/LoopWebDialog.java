/*
 * Shows an ad landing page in a full-screen AlertDialog that holds a LoopWebLayout, optionally as
 * a system alert window. Progress goes to a ClickAdStateChangListener as codes: 1 shown, 3 page
 * started, 4 page finished, 2 dismissed. Closing the page dismisses the dialog, and every
 * dismissal destroys the web layout, which is not created again. Back steps through the web
 * history while it can; otherwise the dialog handles back itself.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac.loopweb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendalia.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;

/**
 * 创建WebBrowser的Dialog
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LoopWebDialog implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, LoopWebLayout.LoopWebListener {
    private LoopWebLayout webView;
    private AlertDialog dialog;
    private Context context;
    private ClickAdStateChangListener listener;

    public LoopWebDialog(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // Exceptions are printed and swallowed, so a failed build can leave dialog null, and show
        // then does nothing.
        try {
            webView = new LoopWebLayout(context, this);
            dialog = new AlertDialog.Builder(context).create();
            dialog.setOnKeyListener(this);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String url, boolean isSystemWindow) {
        // A finishing activity can no longer host a dialog window, so nothing is shown.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing())
                return;
        }
        // A dialog that is already showing keeps its current page; the new url is ignored.
        if (dialog != null && !dialog.isShowing()) {
            Window dialogWindow = dialog.getWindow();
            // 系统级别窗口
            if (isSystemWindow) {
                dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
            // The window is stretched to full width and height once shown.
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(layoutParams);
            // Without a root view the dialog stays shown but empty, and no url is loaded.
            if (webView.getRootView() == null) {
                return;
            }
            dialog.setContentView(webView.getRootView(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
            // AlertDialog can set these flags, and they keep the keyboard from showing for the
            // page's input fields; clearing them lets the page take text input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            webView.loadUrl(url);
        }
    }

    public void setListener(ClickAdStateChangListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (listener != null) {
            listener.onClickAdStateChang(1);
        }
    }

    @Override
    public void onPageStart() {
        if (listener != null) {
            listener.onClickAdStateChang(3);
        }
    }

    @Override
    public void onPageFinish() {
        if (listener != null) {
            listener.onClickAdStateChang(4);
        }
    }

    @Override
    public void onClose() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onClickAdStateChang(2);
        }
        // Runs on every dismissal, whether it comes from onClose, back handling or elsewhere.
        webView.destroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumed only when back is released and the web view had a page to return to; otherwise
        // false leaves back to the dialog's default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.goBack());
    }

    @Override
    public void onDownloadState(int state, String packageName) {
    }

}
