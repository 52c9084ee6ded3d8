/*
 * Shows a dialog that cannot be cancelled and displays an account name and password. When its
 * enter button is tapped, it reports a successful login and saves the account. The constructor
 * inflates the layout and builds the dialog at once, so setUsername and setUserpass may be called
 * before or after show and update the labels immediately. The click handler dismisses the dialog,
 * passes code 200 and a result built from ConstantsValues.userModel to the listener, then saves an
 * AccountModel holding the name, the hashed password and the current time.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.util.Utils;

public class ShowInfoDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private Button enterButton;
    private IInnotechSDKLoginListener loginListener;

    /**
     * Root of the inflated layout; the two labels and the button are looked up inside it.
     */
    private View infoView;

    private TextView usernameView;
    private TextView userpassView;

    /**
     * Kept apart from the labels because onClick saves these raw values, not the prefixed display
     * text; both stay null until their setters run.
     */
    private String username;
    private String userpass;

    public ShowInfoDialog(Context context, IInnotechSDKLoginListener loginListener) {

        this.context = context;
        this.loginListener = loginListener;
        this.init();
    }

    private void init() {

        this.infoView = LayoutInflater.from(context).inflate(R.layout.dialog_showinfo, null);

        this.usernameView = (TextView) infoView.findViewById(R.id.tv_username);
        this.userpassView = (TextView) infoView.findViewById(R.id.tv_userpass);
        this.enterButton = (Button) infoView.findViewById(R.id.btn_enter_game);

        this.enterButton.setOnClickListener(this);

        this.dialog = new Dialog( context, R.style.dialog);
        this.dialog.setContentView(infoView);

        // With both flags off, back presses and outside taps leave the dialog open, so the enter
        // button is the path to dismissal and to the login callback.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = this.dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        context.getResources().getDisplayMetrics();
        dialogWindow.setAttributes(lp);
    }

    public void show() {

        this.dialog.show();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_enter_game) {
            this.dialog.dismiss();

            // The listener is called before the account is saved, so the caller already sees the
            // login if saving throws afterwards.
            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
            this.loginListener.onLogin(200, context.getString(R.string.enter_game), loginResultModel);

            // The password is stored only in its Utils.md5pass form, next to a timestamp in
            // milliseconds.
            AccountModel accountModel = new AccountModel(username, Utils.md5pass(userpass), System.currentTimeMillis());
            accountModel.save();
        }
    }

    public void setUsername(String username) {

        this.username = username;
        if (this.usernameView != null) {
            String usernameTip = "Account：" + username;
            this.usernameView.setText(usernameTip);
        }
    }

    public void setUserpass(String userpass) {

        this.userpass = userpass;
        if (this.userpassView != null) {
            String userpassTip = "Password：" + userpass;
            this.userpassView.setText(userpassTip);
        }
    }
}
