package com.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in: the sign-in service's ActSetPwd screen (password change) is not rebuilt. This plain screen only opens
 * and says what it is.
 */
public class ActSetPwd extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("ActSetPwd: stand-in for the sign-in service's screen (password change)");
        setContentView(textView);
    }
}
