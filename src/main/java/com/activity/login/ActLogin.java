package com.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in: the sign-in service's ActLogin screen (sign-in) is not rebuilt. This plain screen only opens
 * and says what it is.
 */
public class ActLogin extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("ActLogin: stand-in for the sign-in service's screen (sign-in)");
        setContentView(textView);
    }
}
