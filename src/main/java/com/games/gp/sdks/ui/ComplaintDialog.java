/*
 * Shows an untitled dialog, built in code, with a text box and Cancel and Send buttons, and posts
 * the trimmed text with the app id and user id to a fixed server address. The constructor builds
 * the whole layout, so the dialog is ready as soon as it is made. Send runs submit, which starts
 * the network post on a new thread while the main thread thanks the player and closes the dialog
 * without waiting for the reply.
 */
package com.games.gp.sdks.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;

import org.json.JSONObject;

/**
 * The complaint form: the player writes a complaint and sends it to the game server.
 */
public class ComplaintDialog extends Dialog {

    private static final String URL_COMPLAINT = "https://api.game-service.example/game/addComplaint";

    private Context mContext;
    private EditText mInput;

    public ComplaintDialog(Context context) {
        super(context);
        mContext = context;
        // Must come before setContentView in initUI, since Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initUI();
    }

    private void initUI() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(30, 30, 30, 30);

        TextView title = new TextView(mContext);
        title.setText("Complaint");
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        root.addView(title);

        mInput = new EditText(mContext);
        mInput.setHint("Tell us what went wrong");
        mInput.setMinLines(3);
        root.addView(mInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(mContext);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly between Cancel and Send.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(mContext);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        buttons.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * Empty text sends nothing and keeps the dialog open.
     */
    private void submit() {
        // Trimming makes whitespace-only input count as empty, so it is not sent either.
        final String content = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The post runs off the main thread because Android refuses network calls on it; the
        // thread captures only the final content string.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("app_id", GPSDK.getAppId());
                    params.put("uid", GPSDK.getUid());
                    params.put("content", content);
                    // The JSON goes under the form field named data; the reply is only logged, and
                    // any exception, including a failed post, is logged and dropped.
                    String ret = HttpClientUtil.postString(URL_COMPLAINT, "data", params);
                    Logger.i("complaint result:" + ret);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }.start();
        // Shown and dismissed right away, so the player sees the thanks whether or not the post
        // later succeeds.
        Toast.makeText(mContext, "Thank you", Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
