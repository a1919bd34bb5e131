/*
 * Shows the workout log as an expandable list with one group per month-year. loadLogRecords
 * rebuilds the groups from the database, installs a fresh adapter and sets mHasLogEntries, which
 * onPrepareOptionsMenu reads to enable the delete-all item. Each change (an add or edit result, a
 * single delete, delete all) calls loadLogRecords and then invalidateOptionsMenu, keeping the list
 * and the menu in step. Adding and editing run in ManualWorkoutActivity through a result launcher.
 * A banner ad is loaded unless the no-ads flag is stored, and pause, resume and destroy are
 * forwarded to it.
 */
package quanovex.biz.pushupcounter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.sylevel.ads.SyleVelAds;

import java.util.ArrayList;

import quanovex.biz.pushupcounter.base.AppProvider;
import quanovex.biz.pushupcounter.base.BaseActivity;
import quanovex.biz.pushupcounter.db.LogTable;
import quanovex.biz.pushupcounter.db.types.LogRecord;
import quanovex.biz.pushupcounter.utils.AppUtils;
import quanovex.biz.pushupcounter.workout.manual.ManualWorkoutActivity;
import quanovex.biz.vmsoftlib.utils.Utils;

public class LogActivity extends BaseActivity {
    /**
     * Set only by loadLogRecords. It must be refreshed before invalidateOptionsMenu so that
     * onPrepareOptionsMenu sees the current value.
     */
    private boolean mHasLogEntries = false;
    /**
     * Assigned in onCreate before the first loadLogRecords call, which dereferences it.
     */
    private ExpandableListView mExpandableListView;
    /**
     * Stays null when ads are turned off, so every lifecycle method checks it before use.
     */
    private AdView mAdView;

    // Result code 2: workout added, 3: workout edited
    private final ActivityResultLauncher<Intent> manualWorkoutActivityResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The launcher is registered in a field initializer, before onCreate, as the
                // Activity Result API requires. Any other result code leaves the list untouched.
                int resultCode = result.getResultCode();

                if (resultCode == ManualWorkoutActivity.RESULT_ADDED || resultCode == ManualWorkoutActivity.RESULT_EDITED) {
                    loadLogRecords();
                    invalidateOptionsMenu();

                    // Both accepted codes reload the data. Only the toast text differs between the
                    // two.
                    if (resultCode == ManualWorkoutActivity.RESULT_ADDED) {
                        Utils.displayToast(LogActivity.this,
                                getString(R.string.action_workout_added), false);
                    } else {
                        Utils.displayToast(LogActivity.this,
                                getString(R.string.action_workout_edited), false);
                    }
                }
            });

    /**
     * One listener instance is handed to each new adapter that loadLogRecords builds.
     */
    private final LogRecordsExpandableListAdapter.OnLogItemActionListener mOnLogItemActionListener =
            new LogRecordsExpandableListAdapter.OnLogItemActionListener() {
                @Override
                public void onLogItemClick(@NonNull final LogRecord logRecord) {
                    editWorkout(logRecord);
                }

                @Override
                public void onLogItemDeleteClick(@NonNull final LogRecord logRecord) {
                    // The confirmation shows the record's localized date and time, so the user can
                    // tell which entry will be deleted.
                    new AlertDialog.Builder(LogActivity.this)
                        .setTitle(R.string.log_activity_action_delete)
                        .setMessage(getString(R.string.log_activity_delete_workout_message,
                            Utils.dateTimeToLocaleStringEx(logRecord.getDateTime(),LogActivity.this)))
                        .setPositiveButton(R.string.log_activity_action_delete, (dialog, which) -> {
                            // The record is deleted by its id, then the list is reloaded and the
                            // menu refreshed, which disables delete-all once the last entry is
                            // gone.
                            AppProvider.getInstance().buildDeleteWorkoutUseCase().execute(logRecord.getId());
                            loadLogRecords();
                            invalidateOptionsMenu();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                }

                @Override
                public void onLogItemShareClick(@NonNull final LogRecord logRecord) {
                    AppUtils.shareResult(LogActivity.this, logRecord.getPushUpsCount(),
                            logRecord.getDurationSeconds());
                }
            };

    private void addManualWorkout() {
        // Passes null where editWorkout passes the record to edit, so the same launcher and result
        // handling serve both adding and editing.
        Intent intent = ManualWorkoutActivity.createIntent(this, null);
        manualWorkoutActivityResult.launch(intent);
    }

    private void deleteLog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.log_activity_action_delete)
                .setMessage(R.string.log_activity_delete_message)
                .setPositiveButton(R.string.log_activity_action_delete, (dialog, which) -> {
                    // After everything is deleted, loadLogRecords finds no groups and sets
                    // mHasLogEntries to false. invalidateOptionsMenu then disables this menu item.
                    AppProvider.getInstance().buildDeleteAllWorkoutsUseCase().execute();
                    loadLogRecords();
                    invalidateOptionsMenu();
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    final void editWorkout(@NonNull LogRecord logRecord) {
        Intent intent = ManualWorkoutActivity.createIntent(this, logRecord);
        manualWorkoutActivityResult.launch(intent);
    }

    final void loadLogRecords() {
        SQLiteDatabase db = AppProvider.getInstance().getDatabase();
        LogTable logTable = new LogTable(db);
        // Records in each group come newest first, and records with the same DATE_TIME are ordered
        // by higher ID first.
        logTable.setSortString("DATE_TIME DESC, ID DESC");

        ArrayList<LogItemGroup> logItemGroupArrayList = new ArrayList<>();

        // One group is made per distinct month-year string, in the order that
        // getDistinctMonthsYears returns them.
        ArrayList<String> groupsTitles = logTable.getDistinctMonthsYears();
        for (String groupTitle : groupsTitles) {
            // This selects the records whose DATE_TIME formats to the same "%m-%Y" text as the
            // title. The titles must use that layout, which LogItemGroup also parses.
            String where = "STRFTIME('%m-%Y', DATE_TIME) = '" + groupTitle + "' ";
            ArrayList<LogRecord> logRecordArrayList = logTable.loadAllWhere(where);
            LogItemGroup logItemGroup = new LogItemGroup(logRecordArrayList, groupTitle);
            logItemGroupArrayList.add(logItemGroup);
        }

        // A fresh adapter replaces the old one instead of being notified of changes, which resets
        // the expansion state. For that reason the first group is expanded again below.
        LogRecordsExpandableListAdapter adapter = new LogRecordsExpandableListAdapter(this, logItemGroupArrayList);
        adapter.setOnLogItemActionListener(mOnLogItemActionListener);
        mExpandableListView.setAdapter(adapter);

        // With no groups the list stays empty and the delete-all item ends up disabled.
        if (!logItemGroupArrayList.isEmpty()) {
            mExpandableListView.expandGroup(0);
            mHasLogEntries = true;
        } else {
            mHasLogEntries = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        MaterialToolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mExpandableListView = findViewById(R.id.expandableListView);
        // Only applied on Android 15 and later. The list's bottom padding is raised to at least
        // the system-bar inset so the last rows can scroll clear of the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            mExpandableListView.setOnApplyWindowInsetsListener((v, windowInsets) -> {
                Insets systemInsetsBars = WindowInsetsCompat.toWindowInsetsCompat(windowInsets)
                        .getInsets(WindowInsetsCompat.Type.systemBars());

                // Math.max compares against the current padding, which already holds earlier
                // results, so the padding only grows. For example, a padding of 0 with an inset of
                // 48 becomes 48, and a later inset of 0 leaves it at 48.
                mExpandableListView.setPadding(
                        mExpandableListView.getPaddingLeft(),
                        mExpandableListView.getPaddingTop(),
                        mExpandableListView.getPaddingRight(),
                        Math.max(mExpandableListView.getPaddingBottom(), systemInsetsBars.bottom));

                // The insets are returned unconsumed so that other views still receive them.
                return windowInsets;
            });
        }

        // Must run after mExpandableListView is assigned above.
        loadLogRecords();

        // A missing flag counts as false, so ads are shown unless the no-ads purchase has been
        // stored.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_no_ads_purchased", false)) {
            SyleVelAds.setupAdContainer(this, R.id.adViewContainer);
            FrameLayout adContainerView = findViewById(R.id.adViewContainer);
            // This is the only place mAdView is set, so in the no-ads branch it stays null.
            mAdView = SyleVelAds.loadAdaptiveBanner(this, adContainerView, getString(R.string.admob_banner_id));
        }
        else {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.log_activity, menu);
        // Inflation only builds the menu. The delete item's enabled state is applied in
        // onPrepareOptionsMenu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the activity's own teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.action_add_workout) {
            addManualWorkout();
            return true;
        }
        if (itemId == R.id.action_delete_log) {
            deleteLog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            // The ad is paused before super.onPause and resumed after super.onResume, mirroring
            // the order of the lifecycle.
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_delete_log);
        // The null check keeps this working if the inflated menu has no delete item.
        if (menuItem != null) {
            menuItem.setEnabled(mHasLogEntries);
        }

        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
