/*
 * Builds a notice dialog sized to 80% of the screen's width and height, with its text view filled
 * by one fixed line repeated 18 times. The constructor does all the setup, so show only displays
 * the dialog and returns it to the caller.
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

public class PreStartUpNoticeDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView noticeView;
    private Context context;
    private View rootView;

    public PreStartUpNoticeDialog(Context context){
        this.context = context;
        this.init();
    }

    private void init(){
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_prestartup_notice,null);
        noticeView = (TextView)rootView.findViewById(R.id.tv_notice);
        String newLineStr = "";
        String line ="我是测试！";
        // Each repetition ends with <br/>, so Html.fromHtml renders the text as 18 separate lines.
        for (int i=0;i<18;i++){
            newLineStr+=line+"<br/>";
        }
        noticeView.setText(Html.fromHtml(newLineStr));
        dialog = new Dialog(context,R.style.dialog);
        dialog.setContentView(rootView);
        // Neither back press nor outside touches close this dialog, and onClick does nothing, so
        // only the caller, through the Dialog that show returns, can dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Casting to int truncates: a screen 1080 pixels wide gives a dialog 864 pixels wide.
        lp.width = (int)(Utils.getScreenWidth(context) * 0.8); // 宽度为屏幕宽度80%
        lp.height = (int)(Utils.getScreenHeight(context) * 0.8);
        dialogWindow.setAttributes(lp);
    }

    public Dialog show(){
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {

    }

}
