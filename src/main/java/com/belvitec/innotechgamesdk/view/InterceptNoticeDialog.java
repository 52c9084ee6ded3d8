/*
 * Shows a fixed HTML notice in a dialog that takes 80 percent of the screen's width and height and
 * ignores the back key and outside touches.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.util.Utils;

public class InterceptNoticeDialog implements View.OnClickListener {

    private Context context;

    private Dialog dialog;
    private View rootView;
    private TextView noticeView;

    public InterceptNoticeDialog(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_intercept_notice, null);
        noticeView = (TextView) rootView.findViewById(R.id.tv_notice);

        // Passed through Html.fromHtml, so the <br/> tags render as line breaks between the
        // repeated sentences.
        String text = "我是测试！<br/>我是测试！<br/>我是测试！<br/>" +
                "我是测试！<br/>我是测试！<br/>我是测试！<br/>" +
                "我是测试！<br/>我是测试！<br/>我是测试！<br/>" +
                "我是测试！<br/>我是测试！<br/>我是测试！<br/>" +
                "我是测试！<br/>我是测试！<br/>我是测试！<br/>" +
                "我是测试！<br/>我是测试！<br/>我是测试！<br/>";
        noticeView.setText(Html.fromHtml(text));

        dialog = new Dialog(context, R.style.dialog);

        dialog.setContentView(rootView);
        // Neither the back key nor a touch outside closes it; it goes away only when the Dialog
        // returned by show is dismissed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Screen size times 0.8, cut to an int: a 720 by 1280 screen gives 576 by 1024.
        lp.width = (int) (Utils.getScreenWidth(context) * 0.8);
        lp.height = (int) (Utils.getScreenHeight(context) * 0.8);
        dialogWindow.setAttributes(lp);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {

    }
}
