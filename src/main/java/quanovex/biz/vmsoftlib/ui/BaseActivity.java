package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import quanovex.biz.vmsoftandrolibrary.R;
import quanovex.biz.vmsoftlib.utils.Utils;

public abstract class BaseActivity extends Activity
{
	private String m_appName;

	/**
	 * Adds the rate and more apps menu items
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Both items use order 1000 so they sort after items with lower order values.
		super.onCreateOptionsMenu( menu );

		menu.add( Menu.NONE, R.id.action_rate, 1000, R.string.action_rate );
		menu.add( Menu.NONE, R.id.action_more_apps, 1000, R.string.more_apps );

		return true;
	}

	/**
	 * The click on the menu items happens here. Handles menu clicks
	 * 
	 * @param item The clicked menu item
	 * @return <code>true</code> if handled
	 */
	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		if ( item.getItemId() == R.id.action_more_apps )
		{
			Utils.openMarketCompany( this );
			return true;
		}

		if ( item.getItemId() == R.id.action_rate )
		{
			Utils.showRatingDialog( this, m_appName );
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	/**
	 * Counts the starts and shows the rating dialog after ten of them, until the app is rated
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		// labelRes is zero when the label is a literal string, and looking that up fails.
		int appNameId = getApplicationInfo().labelRes;
		m_appName = getResources().getString( appNameId );

		SharedPreferences preferences = getSharedPreferences( getPackageName(), Context.MODE_PRIVATE );
		boolean isRated = preferences.getBoolean( "rating_is_rated", false );
		int counter = preferences.getInt( "rating_show_counter", 0 );

		// The dialog appears only when the counter is exactly 10, so it shows once unless the
		// counter is reset.
		if ( !isRated && counter == 10 ) Utils.showRatingDialog( this, m_appName );

		// Rated apps stop counting.
		if ( isRated ) return;

		counter++;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt( "rating_show_counter", counter );
		edit.apply();
	}
}
