/*
 * Builds the consent dialog's view tree in code inside onCreate: a white vertical layout holding a
 * title, the message and a right-aligned row of Decline and Accept buttons. Each button first
 * dismisses the dialog, then reports the answer to the OnShareResult given at construction, with
 * null as the message. No listener may be given, and then the answer is only a dismiss.
 */
package com.games.gp.sdks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * GDPR consent dialog, built in code. Accept calls OnSuccess, decline OnFailed; it cannot be
 * dismissed without an answer.
 */
public class ServerDialog extends Dialog {

    /**
     * May be null; both buttons check it before reporting.
     */
    private final OnShareResult mResult;

    public ServerDialog(Context context, OnShareResult result) {
        super(context);
        mResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the next line, the back key and outside touches do nothing, so only the
        // two buttons close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Context context = getContext();
        // 16 dp turned into pixels for the current screen, e.g. 32 px at density 2.0; used for the
        // outer padding and the message's top and bottom gap.
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("Your privacy");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        TextView message = new TextView(context);
        message.setText("We and our ad partners use device data to show ads that are more relevant to you. "
                + "Do you agree to personalized ads? If you decline, you will still see ads, but they will be less relevant.");
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Pushes the buttons to the trailing edge; with Decline added first, Accept ends up
        // rightmost.
        buttons.setGravity(Gravity.END);

        Button decline = new Button(context);
        decline.setText("Decline");
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is gone before the callback runs, so the callback can show another
                // dialog or start other UI.
                dismiss();
                if (mResult != null) mResult.OnFailed(null);
            }
        });
        buttons.addView(decline);

        Button accept = new Button(context);
        accept.setText("Accept");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mResult != null) mResult.OnSuccess(null);
            }
        });
        buttons.addView(accept);

        root.addView(buttons);
        setContentView(root);
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates it, e.g. 16 dp at density 1.33
        // gives 21.28 and then 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
