/*
 * Builds the main screen under Robolectric for workout tests and offers small probes into it.
 * openMainScreen creates a MediaPlayerService and registers its binder with the shadow
 * application, so the activity's bind request connects to that service. It can also store a
 * tracking method as already chosen, and then it sets up MainActivity. startWorkout builds on it
 * by clicking Start and draining the main looper. The service sits in a shared field, so each call
 * replaces the one kept by the previous call.
 */
package quanovex.biz.pushupcounter

import android.content.ComponentName
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod

/** Starts the real main screen with the bound beep service handed over, as the host would. */
object WorkoutTestHelper {
    /**
     * Set by every openMainScreen call; reading it before the first call throws, since it is
     * lateinit.
     */
    lateinit var service: MediaPlayerService

    fun openMainScreen(method: TrackingMethod? = TrackingMethod.SCREEN_TAP): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaPlayerService::class.java), service.onBind(null))
        // A null method leaves the stored settings untouched, so the screen opens with whatever
        // tracking choice is already saved.
        if (method != null) {
            val settings = AppProvider.getInstance().provideSettingsRepository()
            settings.trackingMethod = method
            settings.setTrackingMethodSelected(true)
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun startWorkout(method: TrackingMethod = TrackingMethod.SCREEN_TAP): MainActivity {
        val activity = openMainScreen(method)
        activity.findViewById<Button>(R.id.buttonStart).performClick()
        // Runs the posted main-thread work, so the workout start has taken effect before the
        // activity is handed back.
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun viewModel(activity: MainActivity) = ViewModelProvider(activity)[MainActivityViewModel::class.java]

    fun count(activity: MainActivity): String = activity.findViewById<TextView>(R.id.textViewPushUpData).text.toString()

    /** A tap (down and up) in the middle of the screen, past the 300 ms window of the last one. */
    fun tap(activity: MainActivity, wait: Boolean = true) {
        if (wait) Thread.sleep(350)
        val root = activity.findViewById<View>(R.id.activity_main)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down time and event time are both 0, and the touch lands at the centre of the root
            // view, whose size comes from Robolectric's layout pass.
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, root.width / 2f, root.height / 2f, 0))
        }
    }
}
