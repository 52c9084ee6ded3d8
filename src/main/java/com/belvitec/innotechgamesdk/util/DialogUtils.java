/*
 * Builds and shows AlertDialogs from one full showDialog overload; most other overloads fill their
 * unused arguments with null and delegate to it. The view-only overload instead builds a dialog
 * with no buttons. Each call overwrites the static builder and dialog, so only the most recent
 * dialog is reachable through DialogUtils.dialog. A positive button is always added, labelled
 * Confirm by default. A negative button, labelled Cancel by default, appears only when its text or
 * listener is given. Each button dismisses the dialog before calling the caller's listener.
 * Methods return the builder, not the shown dialog.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/**
 * 弹出dialog辅助类
 */

public class DialogUtils {
    /**
     * The dialog shown by the latest call, replaced on every call; callers use it to reach or
     * dismiss that dialog.
     */
    public static AlertDialog dialog;
    /**
     * Replaced on every call, and each call also returns this builder.
     */
    private static AlertDialog.Builder builder;

    /**
     * 最基本的
     *
     * @param context
     * @param title
     * @param message
     * @param view
     * @param positiveText
     * @param negativeText
     * @param positiveListener
     * @param negativeListener
     * @param isCancelable
     * @param isCanceledOnTouchOutside
     * @return
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String message,
            View view, String positiveText, String
            negativeText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener
            negativeListener, boolean isCancelable,
            boolean isCanceledOnTouchOutside) {
        // A fresh builder is made per call, so no settings carry over from an earlier dialog.
        builder = new AlertDialog.Builder(context);
        // AlertDialog is cancelable by default, so it is only changed when false is asked for.
        if (!isCancelable) {
            builder.setCancelable(false);
        }
        // Empty or null title and message are skipped, so the dialog shows no blank title bar.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // Without positiveText the button reads Confirm, so every dialog from this method has at
        // least one button.
        String positive = "Confirm";
        if (!TextUtils.isEmpty(positiveText)) {
            positive = positiveText;
        }
        // The wrapper dismisses first, so a null positiveListener still gives a working close
        // button.
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(dialogInterface, i);
                }
            }
        });
        // The button appears if either the text or the listener is given; for example, text No
        // with a null listener gives a No button that only dismisses.
        if (!TextUtils.isEmpty(negativeText) || negativeListener != null) {
            String negative = "Cancel";
            if (!TextUtils.isEmpty(negativeText)) {
                negative = negativeText;
            }
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialogInterface, i);
                    }
                }
            });
        }
        // show() creates and displays the dialog, and the touch-outside setting is applied to that
        // instance afterwards because the builder has no such option.
        dialog = builder.show();
        if (!isCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // The builder is returned, while the shown dialog is only kept in the static field.
        return builder;
    }

    /**
     * 普通的dialog(只有消息 没有点击事件)
     *
     * @param context
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String message, boolean isCancelable,
            boolean isCanceledOnTouchOutside) {
        // Passes no button text, so the dialog gets a Confirm button that only dismisses.
        return showDialog(context, null, message, null, null, null, null, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通的dialog(有标题和消息 没有点击事件)
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String message, boolean isCancelable,
            boolean
            isCanceledOnTouchOutside) {
        return showDialog(context, title, message, null, null, null, null, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通的dialog(有消息和正面点击事件 默认Positive文字Confirm)
     *
     * @param context
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String message, final DialogInterface
            .OnClickListener positiveListener, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        // No negative text or listener is passed, so only the positive button appears.
        return showDialog(context, null, message, null, null, null, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通的dialog(有消息和正面点击事件 可以自定义Negative文字)
     *
     * @param context
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String message, final DialogInterface
            .OnClickListener positiveListener, String negativeText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        // Negative text without a listener gives a negative button that only dismisses.
        return showDialog(context, null, message, null, null, negativeText, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通的dialog(有消息和正面点击事件，有标题 默认Positive文字Confirm)
     *
     * @param context
     * @param title
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String message, final
    DialogInterface
            .OnClickListener positiveListener, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        return showDialog(context, title, message, null, null, null, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通的dialog(有消息和正面点击事件，有标题 可以自定义Negative文字)
     *
     * @param context
     * @param title
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String message, final
    DialogInterface
            .OnClickListener positiveListener, String negativeText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        return showDialog(context, title, message, null, null, negativeText, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通dialog(无标题 有正负回调)
     *
     * @param context
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String message, String positiveText, String
            negativeText, final DialogInterface
                                                         .OnClickListener positiveListener, final
    DialogInterface.OnClickListener
                                                         negativeListener, boolean isCancelable,
            boolean isCanceledOnTouchOutside) {

        // Passes both listeners through, so each button runs its own listener after dismissing.
        return showDialog(context, null, message, null, positiveText, negativeText, positiveListener, negativeListener, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通dialog(无标题 有正回调)
     *
     * @param context
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String message, String positiveText, String
            negativeText, final DialogInterface
                                                         .OnClickListener positiveListener, boolean isCancelable,
            boolean isCanceledOnTouchOutside) {

        // The negative button appears only if negativeText is non-empty, since no negative
        // listener is passed.
        return showDialog(context, null, message, null, positiveText, negativeText, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通dialog(有标题 有正回调)
     *
     * @param context
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String message, String
            positiveText, String negativeText, final DialogInterface
                                                         .OnClickListener positiveListener, boolean isCancelable,
            boolean isCanceledOnTouchOutside) {

        return showDialog(context, title, message, null, positiveText, negativeText, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 普通dialog(有标题 有正负回调)
     *
     * @param context
     * @param message
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String message, String
            positiveText, String negativeText, final DialogInterface
                                                         .OnClickListener positiveListener, final
    DialogInterface.OnClickListener
                                                         negativeListener, boolean isCancelable,
            boolean isCanceledOnTouchOutside) {

        return showDialog(context, title, message, null, positiveText, negativeText, positiveListener, negativeListener, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 有自定义视图(无点击效果)
     *
     * @param context
     * @param view
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, View view, boolean isCancelable,
            boolean isCanceledOnTouchOutside) {
        // Unlike the delegating overloads, this adds no buttons, so the dialog can only close by
        // back, touch outside or code using DialogUtils.dialog.
        builder = new AlertDialog.Builder(context);
        if (!isCancelable) {
            builder.setCancelable(false);
        }
        builder.setView(view);
        dialog = builder.show();
        if (!isCanceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return builder;
    }

    /**
     * 有自定义视图(有回调 无标题)
     *
     * @param context
     * @param view
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, View view, final DialogInterface
            .OnClickListener positiveListener, String negativeText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        // No title or message is passed, so only the view and the buttons are shown, with the
        // positive button labelled Confirm.
        return showDialog(context, null, null, view, null, negativeText, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 有自定义视图(有标题 有回调)
     *
     * @param context
     * @param title
     * @param view
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String title, View view, final DialogInterface
            .OnClickListener positiveListener, String negativeText, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        return showDialog(context, title, null, view, null, negativeText, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 有自定义视图(有回调 有标题)
     *
     * @param context
     * @param title
     * @param view
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String title, View view, final DialogInterface
            .OnClickListener positiveListener, String negativeText, final DialogInterface
                                                         .OnClickListener negativeListener, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        // Button texts other than negativeText are not taken, so the positive button always reads
        // Confirm.
        return showDialog(context, title, null, view, null, negativeText, positiveListener, negativeListener, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 有自定义视图(有标题 有消息 有回调)
     *
     * @param context
     * @param title
     * @param view
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String msg, View view, final
    DialogInterface
            .OnClickListener positiveListener, String negativeText, boolean isCancelable, boolean
            isCanceledOnTouchOutside) {
        // Title, message and view are all shown when non-empty, with the view below the message.
        return showDialog(context, title, msg, view, null, negativeText, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 只有一个按钮(无回调)
     *
     * @param context
     * @param positiveText
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog_OneB(Context context, String msg, String positiveText, boolean
            isCancelable, boolean isCanceledOnTouchOutside) {
        // With no negative text or listener the dialog has exactly one button, labelled
        // positiveText, or Confirm when that is empty.
        return showDialog(context, null, msg, null, positiveText, null, null, null, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * 只有一个按钮(有回调)
     *
     * @param context
     * @param positiveText
     * @return AlertDialog.Builder  Dialog构造器
     */
    public static AlertDialog.Builder showDialog_OneB(Context context, String message, String positiveText, final
    DialogInterface
            .OnClickListener positiveListener, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        // Same single button as above, but its listener runs after the dialog is dismissed.
        return showDialog(context, null, message, null, positiveText, null, positiveListener, null, isCancelable, isCanceledOnTouchOutside);
    }

}
