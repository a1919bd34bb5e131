/*
 * Shows a rating prompt for an app named in the launching intent and records the user's choice in
 * a private SharedPreferences file named after that app's package. Rate opens the store listing
 * and sets a rated flag. Remind later zeroes the show counter, Needs work opens a support mail,
 * and every button, including No, closes the activity.
 */
package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quanovex.biz.vmsoftandrolibrary.R;
import quanovex.biz.vmsoftlib.utils.Utils;

public class RatingActivity extends Activity implements Button.OnClickListener
{
	private static final String SUPPORT_MAIL = "support@mailhost.example";

	/**
	 * Both fields come from intent extras in onCreate and must be read before any button handler
	 * runs.
	 */
	private String m_appName;
	private String m_appPackage;

	private void remindUserLater()
	{
		// The preferences file name is the package extra, so this must match the name the
		// counter's reader uses.
		SharedPreferences prefs = getSharedPreferences(m_appPackage, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("rating_show_counter", 0); // reset counter
		editor.apply();
	}

	private void sendMail()
	{
		// The subject template receives the app name as its only format argument.
		String subject = String.format(getResources().getString(R.string.support_mail_subject), m_appName);
		String[] mailAddress = {SUPPORT_MAIL};
		Utils.sendMail(this, mailAddress, subject);
	}

	private void setTitleAndContent()
	{
		Resources res = getResources();
		String title = String.format(res.getString(R.string.app_rating_dialog_title), m_appName);
		setTitle(title);

		TextView textView = findViewById(R.id.textViewDialogMessage);
		textView.setText(String.format(res.getString(R.string.app_rating_dialog_content), m_appName));
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonRate)
		{
			Utils.openMarketApp(this, m_appPackage);
			SharedPreferences prefs = getSharedPreferences(m_appPackage, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The store is opened before the flag is written, and the flag is set whether or not a
			// store app handled the request.
			editor.putBoolean("rating_is_rated", true);
			editor.apply();
		}
		else if (v.getId() == R.id.buttonRemindMeLater)
		{
			remindUserLater();
		}
		else if (v.getId() == R.id.buttonNeedsWork)
		{
			sendMail();
		}
		// This runs after every branch, so No and any other button simply dismiss the prompt.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set first, because setTitleAndContent and the listener wiring look
		// views up by id.
		setContentView(R.layout.rating_dialog_layout);

		Intent intent = getIntent();
		m_appName = intent.getStringExtra("quanovex.biz.vmsoftlib.AppName");
		m_appPackage = intent.getStringExtra("quanovex.biz.vmsoftlib.AppPackage");

		setTitleAndContent();

		findViewById(R.id.buttonNo).setOnClickListener(this);
		findViewById(R.id.buttonRate).setOnClickListener(this);
		findViewById(R.id.buttonRemindMeLater).setOnClickListener(this);
		findViewById(R.id.buttonNeedsWork).setOnClickListener(this);
	}
}
