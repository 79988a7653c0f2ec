/*
 * The setters only store a message and up to two button labels with listeners; nothing is built
 * until show(). Each show() creates a new AlertDialog from a MaterialAlertDialogBuilder, displays
 * it, and then attaches the stored listeners directly to the button views. dismiss() acts on the
 * dialog from the latest show() only, because each show() overwrites the field.
 */
package com.obridor.pro.tool;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * 简单的 Material 对话框：一段消息和最多两个按钮，链式调用 setMessage、setButton1、setButton2，再 show()。
 * 按钮1在左、按钮2在右 (BUTTON_NEGATIVE / BUTTON_POSITIVE)。点击按钮只执行传入的监听，
 * 不会自动关闭对话框，需要关闭时由监听调用 dismiss()。
 */
public class MaterialDialog {
    private final Context context;
    private CharSequence message;
    private CharSequence button1Text, button2Text;
    private View.OnClickListener button1Listener, button2Listener;
    /**
     * Null until show() runs, and replaced on every later show(); dismiss() checks it for null.
     */
    private AlertDialog dialog;

    public MaterialDialog(Context context) {
        this.context = context;
    }

    public MaterialDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public MaterialDialog setButton1(CharSequence text, View.OnClickListener listener) {
        this.button1Text = text;
        this.button1Listener = listener;
        return this;
    }

    public MaterialDialog setButton2(CharSequence text, View.OnClickListener listener) {
        this.button2Text = text;
        this.button2Listener = listener;
        return this;
    }

    public void show() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context).setMessage(message);
        if (button1Text != null) {
            // A null listener is passed so the builder still creates the button view; its real
            // click handler is attached only after the dialog is shown.
            builder.setNegativeButton(button1Text, null);
        }
        if (button2Text != null) {
            builder.setPositiveButton(button2Text, null);
        }
        dialog = builder.create();
        dialog.show();
        // Set after show so the click runs only the caller's listener, without the builder's
        // automatic dismiss.
        if (button1Text != null) {
            // A null button1Listener still replaces the builder's handler, so the button then does
            // nothing and the dialog stays open.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(button1Listener);
        }
        if (button2Text != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button2Listener);
        }
    }

    /**
     * Does nothing before the first show(). Afterwards it closes the most recently built dialog,
     * which is also how a button listener closes the dialog it belongs to.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
