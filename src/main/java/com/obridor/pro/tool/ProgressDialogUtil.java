/*
 * Keeps at most one loading dialog in a static field. showProgress first closes whatever is open
 * and then shows a new dialog; dismissProgress closes it and clears the field. Both are static, so
 * any caller can close a dialog that another caller opened.
 */
package com.obridor.pro.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obridor.pro.R;

/**
 * 加载中对话框 (布局 dialog_progress，文字显示在 tvMessage)。同一时间只有一个，静态调用。
 */
public class ProgressDialogUtil {
    private static AlertDialog dialog;

    public static void showProgress(Context context, String message) {
        // A dialog still showing is closed first, so only one is ever open.
        dismissProgress();
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);//只有返回键可以关闭
        dialog.show();
    }

    public static void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, for example by the back key, so the
            // field never points at a closed dialog.
            dialog = null;
        }
    }
}
