/*
 * Small helpers shared by the apps: toasts, locale date-time text, share, mail and store intents,
 * background threads, screen metrics and HTML text with working links.
 */
package quanovex.biz.vmsoftlib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.util.Date;

import quanovex.biz.vmsoftandrolibrary.R;
import quanovex.biz.vmsoftlib.ui.RatingActivity;

/**
 * Every method is static and keeps no state between calls.
 */
public class Utils
{
	public static void displayToast(@NonNull Context context, @Nullable String message, boolean longDuration)
	{
		Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static String dateTimeToLocaleStringEx(@NonNull Date dateTime, @NonNull Context context)
	{
		// Uses a medium date style with a short time style, in the format that DateTimeUtils
		// builds for this context.
		return DateTimeUtils.getDateTimeFormat(context, DateFormat.MEDIUM, DateFormat.SHORT).format(dateTime);
	}

	/**
	 * Opens the share chooser for a plain text; the url, when given, follows the text on its own line.
	 */
	public static void socialShare(@NonNull Context context, String text, String subject, @Nullable String url, String chooserTitle)
	{
		// Defaults the MIME type to text/plain and attaches no stream.
		socialShare(context, "text/plain", text, subject, url, chooserTitle, null);
	}

	/**
	 * Opens the share chooser; a stream, when given, is attached with read permission for the receiver.
	 */
	public static void socialShare(@NonNull Context context, String mimeType, String text, String subject, @Nullable String url, String chooserTitle, @Nullable Uri stream)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Text and url travel together in the single EXTRA_TEXT extra, so receivers see them as
		// one string.
		intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
		if (stream != null)
		{
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			// Without the read grant, the receiving app could not open the stream's content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// The chooser always appears, even when only one app can handle the intent.
		context.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	public static void sendMail(@NonNull Activity activity, String[] addresses, String subject)
	{
		// ACTION_SENDTO with a bare mailto URI limits the handlers to mail apps; the addresses and
		// subject go as extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The subject doubles as the chooser title.
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * Opens the app's page in the store app, or in the browser where no store app is installed.
	 */
	public static void openMarketApp(@NonNull Activity activity, String packageName)
	{
		try
		{
			// If no app handles market links, this throws ActivityNotFoundException, which
			// switches to the store's web page.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException e)
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static void openMarketCompany(@NonNull Activity activity)
	{
		// The URL comes from the library's string resources.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.dev_page_url))));
	}

	public static void showRatingDialog(@NonNull Activity activity, String appName)
	{
		Intent intent = new Intent(activity, RatingActivity.class);
		// The rating screen is started with the app name and this app's package under these two
		// key strings.
		intent.putExtra("quanovex.biz.vmsoftlib.AppName", appName);
		intent.putExtra("quanovex.biz.vmsoftlib.AppPackage", activity.getPackageName());
		activity.startActivity(intent);
	}

	public static Thread performOnBackgroundThread(@NonNull Runnable runnable)
	{
		// Starts a new plain thread on every call, with no pool; the returned thread lets the
		// caller join or interrupt it.
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}

	public static int getScreenWidth(@NonNull Context context)
	{
		// Measured in pixels, not dp, from the resources' current display metrics.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenDensity(@NonNull Context context)
	{
		// densityDpi is the density in dots per inch, such as 480, not the scale factor.
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static Intent getAppSettingsScreenIntent(@NonNull Context context)
	{
		// Opens this app's own details page in system settings, where its permissions can be
		// changed.
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
	}

	public static Spanned fromHtml(String html)
	{
		// Legacy mode separates block-level elements with two newlines.
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static void setTextWithLinks(@NonNull TextView textView, Spanned text)
	{
		textView.setText(text);
		// Without LinkMovementMethod the link spans would still show but would not respond to
		// taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
