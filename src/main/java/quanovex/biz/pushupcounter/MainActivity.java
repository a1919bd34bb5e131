/*
 * Counts push-ups on the main screen. Two inputs feed doPushUp: a finger lifted from the root
 * view, and a proximity reading of 0. doPushUp passes the count to the view model only while a
 * workout is in progress. The view model's live data events choose the fragment in the content
 * container, open the workout summary, switch to proximity tracking after a face detection error,
 * and ask the bound MediaPlayerService to beep. Billing callbacks from the base activity store the
 * remove-ads flag and token in default shared preferences, which loadAdView reads, and they decide
 * whether the banner, the button and the drawer items are shown.
 */
package quanovex.biz.pushupcounter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.sylevel.ads.OnAdsConsentListener;
import com.sylevel.ads.SyleVelAds;
import com.sylevel.ads.config.AdRequestConfiguration;
import com.sylevel.billing.PurchasedItems;

import java.util.HashMap;

import quanovex.biz.pushupcounter.base.AppProvider;
import quanovex.biz.pushupcounter.base.BaseInAppBillingActivity;
import quanovex.biz.pushupcounter.base.IAppProvider;
import quanovex.biz.pushupcounter.billing.SubscriptionsActivity;
import quanovex.biz.pushupcounter.feedback.FeedbackActivity;
import quanovex.biz.pushupcounter.goals.domain.usecase.IUpdateGoalsCurrentValuesUseCase;
import quanovex.biz.pushupcounter.goals.presentation.editor.GoalEditorActivity;
import quanovex.biz.pushupcounter.settings.theme.ThemeManager;
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod;
import quanovex.biz.pushupcounter.stats.StatsActivity;
import quanovex.biz.pushupcounter.utils.AppUtils;
import quanovex.biz.pushupcounter.workout.WorkoutFragment;
import quanovex.biz.pushupcounter.workout.WorkoutStartFragment;
import quanovex.biz.pushupcounter.workout.summary.WorkoutSummaryActivity;
import quanovex.biz.vmsoftlib.utils.Utils;
import quanovex.biz.vmsoftlib.viewmodel.ViewModelFactory;

/**
 * Acts as both the root view's touch listener and the proximity sensor listener, so both input
 * paths end in doPushUp.
 */
public class MainActivity extends BaseInAppBillingActivity
						  implements View.OnTouchListener, SensorEventListener {
	
	/**
	 * Null until the service connects; the binding is made in onStart and released in onStop.
	 */
	protected MediaPlayerService mMediaPlayerService = null;
	/**
	 * True only between a bindService call that returned true and the matching unbindService, so
	 * onStop releases only a binding that was actually made.
	 */
	protected boolean mBoundToMediaPlayerService = false;
	
	/**
	 * Set only inside the ads consent callback. Once it is non-null, loadAdView returns early, and
	 * the lifecycle methods pause, resume and destroy this banner.
	 */
	private AdView mAdView;

	/**
	 * Built in onCreate through a factory; onSaveInstanceState and every observer in onCreate read
	 * this field.
	 */
	private MainActivityViewModel mViewModel;

	private ActionBarDrawerToggle mActionBarDrawerToggle;
	private NavigationView mNavigationView;

	private SensorManager mSensorManagerService;
	/**
	 * getDefaultSensor returns null when the device has no proximity sensor; this value is passed
	 * to registerListener on every resume.
	 */
	private Sensor mProximitySensor;

	/**
	 * Hidden in onCreate. Only onProductsLoaded shows it, and only when the
	 * remove_ads_button_visible resource flag is true.
	 */
	private Button mButtonRemoveAds;
	private AppCompatTextView mTextViewPendingPurchase;



	/**
	 * The single point where touch and proximity input meet. Input that arrives outside a workout
	 * is dropped here, so the view model counts only during a workout.
	 */
	private void doPushUp() {
		if (!mViewModel.isWorkoutInProgress()) {
			return;
		}

		mViewModel.onDoPushUp();
	}

	private void hidePendingPurchaseView() {
		mTextViewPendingPurchase.setVisibility(View.GONE);
	}

	/**
	 * Decides from the stored no-ads flag rather than the live purchase list. With the flag false,
	 * the ads helper first sets up consent. Once consent is given, the container is shown and an
	 * adaptive banner is loaded into it. If the user chooses to quit during consent, the activity
	 * finishes. With the flag true, the container is hidden. Both onBillingUnavailable and
	 * onProductsLoaded call this method.
	 */
	private void loadAdView() {
		if (mAdView != null) {
			// already loaded
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("pref_no_ads_purchased", false) == false) {

			SyleVelAds.setupAdContainer(this, R.id.adViewContainer);
			SyleVelAds.setupConsent(
				this,
				false,
				new AdRequestConfiguration(
					AdRequestConfiguration.ChildDirectedTreatment.FALSE,
					AdRequestConfiguration.UnderAgeConsent.FALSE,
					AdRequestConfiguration.MaxAdContentRating.UNSPECIFIED
				),
				false,
				new OnAdsConsentListener() {
					@Override
					public void onAdsConsent() {
						View adContainer = findViewById(R.id.adViewContainer);
						adContainer.setVisibility(View.VISIBLE);
						mAdView = SyleVelAds.loadAdaptiveBanner(
							MainActivity.this,
							(FrameLayout)findViewById(R.id.adViewContainer),
							getString(R.string.admob_banner_id)
						);
					}

					@Override
					public void onQuitApp() {
						MainActivity.this.finish();
					}
				}
			);
		}
		else {
			View adContainer = findViewById(R.id.adViewContainer);
			adContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns at once unless a banner was loaded. In that case the container's visibility and the
	 * button are left to the callers, which hide the button themselves.
	 */
	private void removeAdView() {
		if (mAdView == null) {
			return;
		}

		mAdView.setEnabled(false);
		mAdView.destroy();

		FrameLayout adView_container = findViewById(R.id.adViewContainer);
		if (adView_container != null) {
			adView_container.removeAllViews();
			adView_container.setVisibility(View.GONE);
		}

		mButtonRemoveAds.setVisibility(View.GONE);
	}

	/**
	 * findItem can return null for an id missing from the inflated menu; the null check turns that
	 * case into a no-op. The two setters below use the same check.
	 */
	private void setConsumeRemoveAdsNavigationMenuItemVisible(boolean visible) {
		Menu menu = mNavigationView.getMenu();
		MenuItem item = menu.findItem(R.id.action_consume_remove_ads);
		if(item != null) {
			item.setVisible(visible);
		}
	}

	private void setProductsAndSubscriptionsNavigationMenuItemVisible(boolean visible) {
		Menu menu = mNavigationView.getMenu();
		MenuItem item = menu.findItem(R.id.action_products_subs);
		if(item != null) {
			item.setVisible(visible);
		}
	}

	private void setRemoveAdsNavigationMenuItemVisible(boolean visible) {
		Menu menu = mNavigationView.getMenu();
		MenuItem item_remove_ads = menu.findItem(R.id.action_remove_ads);
		if(item_remove_ads != null) {
			item_remove_ads.setVisible(visible);
		}
	}

	/**
	 * Writes the flag that loadAdView reads. The token is stored only for a purchase that has a
	 * non-empty token; in every other case its key is removed. For example, (prefs, false, null)
	 * writes false and deletes the token. The consume drawer action then reads an empty default.
	 * apply writes in the background, so the method returns before the file is saved.
	 */
	private void setRemoveAdsPurchased(
		@NonNull SharedPreferences sharedPreferences,
		boolean purchased, @Nullable String purchase_token
	) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("pref_no_ads_purchased", purchased);
		if (purchased && purchase_token != null && !purchase_token.isEmpty()) {
			editor.putString("pref_no_ads_purchased_token", purchase_token);
		}
		else {
			editor.remove("pref_no_ads_purchased_token");
		}
		editor.apply();
	}

	/**
	 * The share text is formatted with the app label and is also used as the subject. The app page
	 * string resource goes along as the link.
	 */
	private void shareApp() {
		String appLabel = getString(R.string.app_name);
		String text = getString(R.string.social_share_text, appLabel);
		String relativeUrl = getString(R.string.app_page_url);
		String subject = text;
		String chooserTitle = getString(R.string.action_share);

		Utils.socialShare(this, subject, text, relativeUrl, chooserTitle);
	}

	private void showAboutActivity() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void showLogActivity() {
		Intent intent = new Intent(this, LogActivity.class);
		startActivity(intent);
	}

	/**
	 * Without billing no purchase can be confirmed, so the flag last stored in preferences alone
	 * decides whether ads load.
	 */
	@Override
	public void onBillingUnavailable() {
		super.onBillingUnavailable();

		// Show ads!
		loadAdView();
	}

	/**
	 * The product title is formatted into the pending purchase string, and the label is made
	 * visible. onPurchasesLoaded calls this only when a remove-ads purchase is pending.
	 */
	private void showPendingPurchaseView(@NonNull String removeAdsPurchaseDescription) {
		mTextViewPendingPurchase.setText(getString(R.string.purchase_pending, removeAdsPurchaseDescription));
		mTextViewPendingPurchase.setVisibility(View.VISIBLE);
	}

	private void showProductsAndSubscriptionsActivity() {
		Intent intent = new Intent(this, SubscriptionsActivity.class);
		startActivity(intent);
	}

	/**
	 * The toast text includes the app name. Callers show it only when the stored flag was still
	 * false, so a purchase that is already recorded does not thank the user again.
	 */
	private void showPurchaseThankYouMessage() {
		String message = getString(R.string.main_activity_in_app_purchase_status_ok, getString(R.string.app_name));
		Utils.displayToast(MainActivity.this, message, true);
	}

	private void showSettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	private void showStatsActivity() {
		Intent intent = new Intent(this, StatsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * mMediaPlayerService is filled in later, and asynchronously, by
	 * mMediaPlayerServiceConnection. Until then, the push-up observer plays no beep.
	 */
	protected void bindMediaPlayerService() {
		Intent intent = new Intent(this, MediaPlayerService.class);
		// A binding that was made must be released, even before the connection completes.
		mBoundToMediaPlayerService = bindService(intent, mMediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Accuracy changes are ignored; only the readings in onSensorChanged matter.
	 */
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// One provider supplies both the view model's dependencies and the goals use case handed
		// to its constructor.
		IAppProvider appProvider = AppProvider.getInstance();
		IUpdateGoalsCurrentValuesUseCase updateGoalsCurrentValuesUseCase =
				appProvider.buildUpdateGoalsCurrentValuesUseCase();

		ViewModelFactory<MainActivityViewModel> viewModelFactory = new ViewModelFactory<>(
				MainActivity.this,
				(SavedStateHandle savedStateHandle) -> new MainActivityViewModel(appProvider, updateGoalsCurrentValuesUseCase, savedStateHandle)
		);

		// ViewModelProvider keeps the instance across configuration changes, so the factory lambda
		// runs only when no view model is stored yet.
		mViewModel = new ViewModelProvider(this, viewModelFactory).get(MainActivityViewModel.class);

		MaterialToolbar myToolbar = findViewById(R.id.toolBar);
		setSupportActionBar(myToolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Lets the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
		mActionBarDrawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout,
				R.string.action_nav_open, R.string.action_nav_close
		);
		// Matches the toggle icon to the drawer's current open or closed state before the listener
		// is attached.
		mActionBarDrawerToggle.syncState();
		drawerLayout.addDrawerListener(mActionBarDrawerToggle);

		// this_ is captured by the lambdas below to reach this activity's methods.
		final MainActivity this_ = this;
		mNavigationView = findViewById(R.id.navigationView);
		// Every item closes the drawer first. A matched id returns true; any other id returns
		// false and falls through to default handling.
		mNavigationView.setNavigationItemSelectedListener(menuItem -> {
			DrawerLayout drawerLayout1 = findViewById(R.id.drawerLayout);
			drawerLayout1.closeDrawer(GravityCompat.START);
			int action_id = menuItem.getItemId();

			if (action_id == R.id.action_change_theme) {
				ThemeManager.showChangeThemeDialog(this_);
				return true;
			}

			if (action_id == R.id.action_settings) {
				this_.showSettingsActivity();
				return true;
			}

			if (action_id == R.id.action_remove_ads) {
				// When a remove-ads purchase is pending, a toast is shown instead of opening the
				// purchase screen a second time.
				boolean isPendingRemoveAdsPurchase = this_.isProductPendingPurchase("pushups_remove_ads");
				if (isPendingRemoveAdsPurchase) {
					Utils.displayToast(this_, this_.getString(R.string.purchase_pending_toast), true);
					return true;
				}

				this_.showProductsAndSubscriptionsActivity();
				return true;
			}

			if (action_id == R.id.action_products_subs) {
				this_.showProductsAndSubscriptionsActivity();
				return true;
			}

			if (action_id == R.id.action_consume_remove_ads) {
				// Uses the token saved by setRemoveAdsPurchased. If none is saved, the empty
				// default string is passed to consumeItem.
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this_);
				String purchaseToken = sharedPrefs.getString("pref_no_ads_purchased_token", "");
				this_.consumeItem(purchaseToken);
				return true;
			}

			if (action_id == R.id.action_feedback) {
				FeedbackActivity.start(this_);
				return true;
			}

			if (action_id == R.id.action_share) {
				this_.shareApp();
				return true;
			}

			if (action_id == R.id.action_rate) {
				AppUtils.openUrl(this_, this_.getString(R.string.app_page_url));
				return true;
			}

			if (action_id == R.id.action_more_apps) {
				AppUtils.openUrl(this_, this_.getString(R.string.dev_page_url));
				return true;
			}

			if (action_id == R.id.action_about) {
				this_.showAboutActivity();
				return true;
			}

			return false;
		});

		mSensorManagerService = (SensorManager)getSystemService(SENSOR_SERVICE);
		mProximitySensor = mSensorManagerService.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		View activityView = findViewById(R.id.activity_main);
		// The root view receives touches anywhere on the screen not taken by a child; onTouch
		// counts when the finger lifts.
		activityView.setOnTouchListener(this);

		mButtonRemoveAds = findViewById(R.id.buttonRemoveAds);
		mButtonRemoveAds.setVisibility(View.GONE);
		mButtonRemoveAds.setOnClickListener(view -> this_.showProductsAndSubscriptionsActivity());

		mTextViewPendingPurchase = findViewById(R.id.textViewPendingPurchase);
		mTextViewPendingPurchase.setVisibility(View.GONE);

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Each event's content is read through getContentIfNotHandledOrReturnNull, and a null
		// result ends the handler. The other observers below follow the same pattern.
		mViewModel.getWorkoutStateLiveData().observe(this, event -> {

			IMainActivityViewModel.WorkoutState workoutState = event.getContentIfNotHandledOrReturnNull();
			if (workoutState == null) {
				return;
			}

			switch (workoutState) {
				// INIT and STOPPED both replace whatever is in the container with a new start
				// fragment.
				case INIT:
				case STOPPED:
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(
						android.R.anim.fade_in,
						android.R.anim.fade_out,
						android.R.anim.fade_in,
						android.R.anim.fade_out
					);
					transaction.replace(R.id.contentContainer, WorkoutStartFragment.newInstance());
					transaction.commit();
					break;

				case STARTED:
					// The lookup by tag means a STARTED event that repeats while the workout
					// fragment exists does not rebuild it.
					Fragment fragment = fragmentManager.findFragmentByTag(WorkoutFragment.TAG);
					if (fragment == null) {
						FragmentTransaction transaction1 = fragmentManager.beginTransaction();
						transaction1.setCustomAnimations(
							android.R.anim.fade_in,
							android.R.anim.fade_out,
							android.R.anim.fade_in,
							android.R.anim.fade_out
						);
						transaction1.replace(
							R.id.contentContainer,
							WorkoutFragment.newInstance(),
							WorkoutFragment.TAG
						);
						transaction1.commit();
					}
					break;
			}
		});

		mViewModel.getWorkoutCompleteLiveData().observe(this, event -> {
			Long workoutID = event.getContentIfNotHandledOrReturnNull();
			// Only a positive id opens the summary; null, 0 and negative ids are ignored.
			if (workoutID != null && workoutID > 0) {
				WorkoutSummaryActivity.start(this_, workoutID);
			}
		});

		mViewModel.getFaceDetectionInitializationErrorLiveData().observe(this, event -> {
			Boolean showFaceDetectionError = event.getContentIfNotHandledOrReturnNull();
			if (showFaceDetectionError != null && showFaceDetectionError) {
				// The fallback runs only during a workout. It pops the back stack if a workout
				// fragment is found. It then sets the tracking method to proximity, which
				// onSensorChanged checks. Finally it puts a new workout fragment under the same
				// tag.
				if (mViewModel.isWorkoutInProgress()) {
					Fragment fragment = fragmentManager.findFragmentByTag(WorkoutFragment.TAG);
					if (fragment != null) {
						fragmentManager.popBackStackImmediate();
					}

					mViewModel.setCurrentTrackingMethod(TrackingMethod.PROXIMITY_SENSOR);

					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(
						android.R.anim.fade_in,
						android.R.anim.fade_out,
						android.R.anim.fade_in,
						android.R.anim.fade_out
					);
					transaction.replace(
						R.id.contentContainer,
						WorkoutFragment.newInstance(),
						WorkoutFragment.TAG
					);
					transaction.commit();
				}
			}
		});

		mViewModel.getOnDidPushUpLiveData().observe(this, event -> {
			Boolean didPushUp = event.getContentIfNotHandledOrReturnNull();
			if (didPushUp != null && didPushUp) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this_);
				// The beep defaults to on when the preference has never been set.
				boolean beepOnPushUp = sharedPreferences.getBoolean("pref_beep_on_push_up", true);
				// No beep until onServiceConnected has set mMediaPlayerService.
				if (beepOnPushUp && this_.mMediaPlayerService != null) {
					this_.mMediaPlayerService.playBeepSound();
				}
			}
		});
	}
	
	/**
	 * Inflates the toolbar items that onOptionsItemSelected handles: goals, log and stats.
	 */
	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * The drawer toggle gets the first chance, so the home button opens the drawer instead of
	 * reaching the checks below.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		if (item.getItemId() == R.id.action_goals) {
			GoalEditorActivity.start(this);
			return true;
		}
		
		if (item.getItemId() == R.id.action_log) {
			showLogActivity();
			return true;
		}
		
		if (item.getItemId() == R.id.action_stats) {
			showStatsActivity();
			return true;
		}
		
		if( super.onOptionsItemSelected(item)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unregistering the proximity listener here pairs with registerListener in onResume, so no
	 * push-ups are counted while the screen is not in front.
	 */
	@Override
    protected void onPause() {
        if (mAdView != null) {
			mAdView.pause();
		}
        super.onPause();
        mSensorManagerService.unregisterListener(this);
    }

	/**
	 * Returns early when either remove-ads product is already purchased, leaving the UI to
	 * onPurchasesLoaded. It also returns when the map has no subscription details; for example, a
	 * map without "pushups_remove_ads_subscription" changes nothing and loads no ads here.
	 * Otherwise it resets the stored flag and token, shows the button if the resource allows,
	 * shows the remove-ads item, hides the products item and loads ads.
	 */
	@Override
	public void onProductsLoaded(@NonNull HashMap<String, ProductDetails> productsMap) {
		super.onProductsLoaded(productsMap);

		boolean didPurchaseRemoveAdsInApp = isProductPurchased("pushups_remove_ads");
		boolean didPurchaseRemoveAdsSubscription =
				isProductPurchased("pushups_remove_ads_subscription");
		if (didPurchaseRemoveAdsInApp || didPurchaseRemoveAdsSubscription) {
			return;
		}

		ProductDetails removeAdsSubscriptionProductDetails =
				productsMap.get("pushups_remove_ads_subscription");
		if (removeAdsSubscriptionProductDetails == null) {
			return;
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		setRemoveAdsPurchased(sharedPrefs, false, null);
		mButtonRemoveAds.setText(getResources().getString(R.string.main_activity_text_view_remove_ads));
		if (getResources().getBoolean(R.bool.remove_ads_button_visible)) {
			mButtonRemoveAds.setVisibility(View.VISIBLE);
		}
		setRemoveAdsNavigationMenuItemVisible(true);
		setProductsAndSubscriptionsNavigationMenuItemVisible(false);
		loadAdView();
	}

	/**
	 * The in-app product is checked first. The subscription is checked only when there is no
	 * in-app purchase at all. For example, an in-app PENDING together with a subscription
	 * PURCHASED runs only the in-app branch, which shows the pending label and leaves ads in
	 * place. A PURCHASED state stores the flag and token and removes the banner. An in-app
	 * purchase hides the products item and the consume item, while a subscription keeps the
	 * products item visible.
	 */
	@Override
	public void onPurchasesLoaded(@NonNull PurchasedItems purchasedItems) {
		super.onPurchasesLoaded(purchasedItems);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

		Purchase removeAdsProductPurchase =
				purchasedItems.getByProductId("pushups_remove_ads");
		Purchase removeAdsSubscriptionProductPurchase =
				purchasedItems.getByProductId("pushups_remove_ads_subscription");

		/*
		 * Check if the user has purchased (accepted the purchase transaction) the 'remove ads'
		 * product, the 'remove ads subscription', or none of them.
		 */

		String pendingRemoveAdsPurchaseTitle = null;
		if(removeAdsProductPurchase != null) {
			int state = removeAdsProductPurchase.getPurchaseState();
			if(state == Purchase.PurchaseState.PURCHASED) {
				if (sharedPrefs.getBoolean("pref_no_ads_purchased", false) == false) {
					showPurchaseThankYouMessage();
				}

				setRemoveAdsPurchased(sharedPrefs, true, removeAdsProductPurchase.getPurchaseToken());
				removeAdView();
				mButtonRemoveAds.setVisibility(View.GONE);
				setRemoveAdsNavigationMenuItemVisible(false);
				setProductsAndSubscriptionsNavigationMenuItemVisible(false);
				setConsumeRemoveAdsNavigationMenuItemVisible(false);
			}
			else if(state == Purchase.PurchaseState.PENDING) {
				mButtonRemoveAds.setVisibility(View.GONE);
				setRemoveAdsNavigationMenuItemVisible(true);
				setProductsAndSubscriptionsNavigationMenuItemVisible(false);
				pendingRemoveAdsPurchaseTitle = getString(R.string.action_remove_adds);
			}
		}
		else if(removeAdsSubscriptionProductPurchase != null) {
			int state = removeAdsSubscriptionProductPurchase.getPurchaseState();
			if(state == Purchase.PurchaseState.PURCHASED) {
				if (sharedPrefs.getBoolean("pref_no_ads_purchased", false) == false) {
					showPurchaseThankYouMessage();
				}

				setRemoveAdsPurchased(sharedPrefs, true, removeAdsSubscriptionProductPurchase.getPurchaseToken());
				removeAdView();
				mButtonRemoveAds.setVisibility(View.GONE);
				setRemoveAdsNavigationMenuItemVisible(false);
				setProductsAndSubscriptionsNavigationMenuItemVisible(true);
			}
			else if(state == Purchase.PurchaseState.PENDING) {
				mButtonRemoveAds.setVisibility(View.GONE);
				setRemoveAdsNavigationMenuItemVisible(true);
				setProductsAndSubscriptionsNavigationMenuItemVisible(false);
				pendingRemoveAdsPurchaseTitle = getString(R.string.action_remove_adds);
			}
		}

		// Only a pending state sets the title. PURCHASED, any other state, or no purchase at all
		// hides the pending label.
		if ((pendingRemoveAdsPurchaseTitle != null) && (!pendingRemoveAdsPurchaseTitle.isEmpty())) {
			showPendingPurchaseView(pendingRemoveAdsPurchaseTitle);
		}
		else {
			hidePendingPurchaseView();
		}
	}

	/**
	 * SENSOR_DELAY_FASTEST asks for the highest rate, so near readings reach onSensorChanged with
	 * the least delay.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		mSensorManagerService.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	/**
	 * The view model saves its state before super writes the bundle.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		mViewModel.onSaveInstanceState();
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * For a proximity sensor, values[0] is the distance. A reading counts only when it is exactly
	 * 0 and the current tracking method is PROXIMITY_SENSOR; any non-zero distance is ignored.
	 */
	@Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
		TrackingMethod trackingMethod = mViewModel.getCurrentTrackingMethod();
        if (trackingMethod == TrackingMethod.PROXIMITY_SENSOR &&
			distance == 0 /* 0 = near */) {
            doPushUp();
        }
    }
	
	/**
	 * Binding in onStart and unbinding in onStop keep the service tied to the time the activity is
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindMediaPlayerService();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unbindMediaPlayerService();
	}
	
	/**
	 * Consuming ACTION_DOWN is what lets this view receive the later ACTION_UP of the same
	 * gesture, and the push-up is counted on the lift. Moves, cancels and other actions return
	 * false.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			doPushUp();
			return true;
		} else {
			return false;
		}
	}
	
	protected void unbindMediaPlayerService() {
		// Guards against unbinding twice or unbinding a binding that was never made.
		if (mBoundToMediaPlayerService == false) {
			return;
		}
		
		unbindService(mMediaPlayerServiceConnection);
		mBoundToMediaPlayerService = false;
		// Clearing the reference makes the push-up observer skip the beep until the next
		// connection.
		mMediaPlayerService = null;
	}
	
	/**
	 * Casting the binder relies on the MediaPlayerServiceBinder that MediaPlayerService returns
	 * from onBind; getService hands back the service instance itself.
	 */
	private final ServiceConnection mMediaPlayerServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			MediaPlayerService.MediaPlayerServiceBinder binder = (MediaPlayerService.MediaPlayerServiceBinder)serviceBinder;
			mMediaPlayerService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The binding stays until unbound; only the lost service is dropped.
			mMediaPlayerService = null;
		}	
	};
}
