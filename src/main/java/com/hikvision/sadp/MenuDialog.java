/*
 * Wraps an AlertDialog around a layout inflated once in the constructor, so getItem can find and
 * wire child views before the dialog is ever shown. showDiaLog shows the dialog first, then sizes
 * its window, clears the background, swaps in the inflated view and lets the soft keyboard appear.
 * Dismissal and the dismiss listener go straight to the wrapped dialog.
 */
package com.hikvision.sadp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class MenuDialog {
    private int layoutRes;
    private View contentView;
    private AlertDialog mDialog;
    private Context context;

    public MenuDialog(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        mDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme))
                .create();
    }

    public void showDiaLog() {
        mDialog.show();
        // Width is 420 dp through dip2px, e.g. 840.5 at density 2.0 cast to 840 pixels, and the
        // height wraps the content; this must follow show(), since the window's content is set up
        // on first show.
        mDialog.getWindow().setLayout((int) dip2px(420), ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景透明
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 在对话框中加入视图
        mDialog.getWindow().setContentView(contentView);
        // 清除 FLAG_ALT_FOCUSABLE_IM，使输入框可以弹出输入法
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDialog.setOnDismissListener(dismissListener);
    }

    public View getItem(int resId) {
        return contentView.findViewById(resId);
    }

    public static float dip2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    public void disMissDialog() {
        mDialog.dismiss();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

}
