/*
 * Shows the about screen. Three text views are filled from string resources that are rendered as
 * HTML with links: the app info (formatted with the version name, the version code and the current
 * year), the developer info and the thanks text. A button opens the feedback screen, and the
 * toolbar's up arrow closes this activity.
 */
package quanovex.biz.pushupcounter;

import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Calendar;
import java.util.GregorianCalendar;

import quanovex.biz.pushupcounter.base.BaseActivity;
import quanovex.biz.pushupcounter.feedback.FeedbackActivity;
import quanovex.biz.vmsoftlib.utils.Utils;

public class AboutActivity extends BaseActivity {
    /**
     * Looks up the view by id, converts the HTML string to a Spanned with Utils.fromHtml, and
     * hands both to Utils.setTextWithLinks.
     */
    private void setTextWithLinks(@IdRes int textViewResId, @NonNull String dataToDisplay) {
        TextView textView = findViewById(textViewResId);
        Spanned htmlText = Utils.fromHtml(dataToDisplay);
        Utils.setTextWithLinks(textView, htmlText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        MaterialToolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when an action bar
        // exists.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A fresh GregorianCalendar holds the current time in the default zone. Only its year is
        // used, as the third format argument.
        GregorianCalendar calendar = new GregorianCalendar();

        // The argument order must match the placeholders in about_dialog_app_info_data: version
        // name, then version code, then year.
        setTextWithLinks(R.id.textViewAboutAppInfo, getResources().getString(R.string.about_dialog_app_info_data,
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, calendar.get(Calendar.YEAR)));

        setTextWithLinks(R.id.textViewAboutDeveloperInfo, getResources().getString(R.string.about_activity_developer_info_data));

        setTextWithLinks(R.id.textViewAboutThanksInfo, getResources().getString(R.string.about_activity_thanks_to_data));

        Button buttonSendFeedback = findViewById(R.id.buttonSendFeedback);
        // The lambda passes this activity, not the clicked view, as the context for starting the
        // feedback screen.
        buttonSendFeedback.setOnClickListener(v -> FeedbackActivity.start(this));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The home id is the up arrow enabled in onCreate. Finishing returns the user to whichever
        // screen opened this one.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
