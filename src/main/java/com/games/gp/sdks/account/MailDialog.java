/*
 * Full-screen mail box dialog. Its view is built once in the constructor from a copy of MailBiz's
 * mails, so mails that arrive later are not shown until a new dialog is made. Tapping a row shows
 * that mail in an AlertDialog and has MailBiz mark it read, which gives the reward and reports the
 * new count the first time. The adapter then redraws its rows, reading each mail's read state from
 * MailBiz. Any dismiss, whether from the Close button or another way, calls
 * SDKCallbacks.mMailListener when it is set.
 */
package com.games.gp.sdks.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * The mail box: lists MailBiz's mails; opening one shows it and marks it read (its reward goes
 * to the game). Closing tells SDKCallbacks.mMailListener.
 */
public class MailDialog extends Dialog {

	private Context mContext;
	/**
	 * Stays null when there are no mails; openMail is only reached through the list, which exists
	 * only when mails exist.
	 */
	private MailAdapter mAdapter;

	public MailDialog(Context context) {
		super(context);
		mContext = context;
		// Requested before initUI calls setContentView, as the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initUI();
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (SDKCallbacks.mMailListener != null) {
					SDKCallbacks.mMailListener.onMailClose();
				}
			}
		});
	}

	private void initUI() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(mContext);
		title.setText("Mail");
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 20, 0, 20);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// getMails returns a copy, so a later MailBiz refresh does not change the rows of an open
		// dialog.
		List<JSONObject> mails = MailBiz.getInstance().getMails();
		if (mails.isEmpty()) {
			TextView empty = new TextView(mContext);
			empty.setText("No mail");
			empty.setTextColor(Color.DKGRAY);
			empty.setGravity(Gravity.CENTER);
			// Height 0 with weight 1 makes the text or the list take all the space left, which
			// keeps Close at the bottom.
			root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		} else {
			ListView list = new ListView(mContext);
			mAdapter = new MailAdapter(mContext, mails);
			mAdapter.setUser(list);
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openMail((JSONObject) mAdapter.getItem(position));
				}
			});
			root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		}

		Button close = new Button(mContext);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		// The window is stretched after the content is set, so the dialog covers the whole screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void openMail(JSONObject mail) {
		String message = mail.optString("content", "");
		String reward = mail.optString("reward", "");
		// A mail with a reward shows it under the content, e.g. content "Hi" and reward "gold"
		// give "Hi", a blank line, then "Reward: gold".
		if (!TextUtils.isEmpty(reward)) {
			message += "\n\nReward: " + reward;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mail.optString("title", ""))
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
		// Runs after the mail dialog appears; MailBiz does nothing for a mail already read, so
		// opening it again gives no second reward.
		MailBiz.getInstance().readMail(mail);
		// Redraws the rows so the mail just opened loses its "[New]" prefix and bold title.
		mAdapter.notifyDataSetChanged();
	}

	private static class MailAdapter extends AbsBaseAdapter {

		private List<JSONObject> mMails;

		MailAdapter(Context context, List<JSONObject> mails) {
			super(context);
			mMails = mails;
		}

		@Override
		public int getCount() {
			return mMails.size();
		}

		@Override
		public Object getItem(int position) {
			return mMails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions in the copied list, not mail ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call; convertView is not reused.
			JSONObject mail = mMails.get(position);
			// Read state is looked up through MailBiz each time, from the server's is_read or the
			// ids saved on the device.
			boolean read = MailBiz.getInstance().isRead(mail);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = adapterWidth(30);
			row.setPadding(pad, pad, pad, pad);

			TextView title = new TextView(mContext);
			// Unread mails get a "[New] " prefix and a bold title; read ones are plain.
			title.setText((read ? "" : "[New] ") + mail.optString("title", ""));
			title.setTextColor(Color.BLACK);
			title.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
			row.addView(title);

			String reward = mail.optString("reward", "");
			// The reward line is added only for mails that have a non-empty reward.
			if (!TextUtils.isEmpty(reward)) {
				TextView rewardText = new TextView(mContext);
				rewardText.setText("Reward: " + reward);
				rewardText.setTextColor(Color.GRAY);
				row.addView(rewardText);
			}
			return row;
		}
	}
}
