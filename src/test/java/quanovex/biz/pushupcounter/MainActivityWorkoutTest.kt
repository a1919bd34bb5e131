/*
 * Covers the workout flow on the main screen. This includes choosing a tracking method, counting
 * by tap and by proximity sensor, the beep, the timer, and what stopping stores and shows. Screen
 * setup, tapping and the service the beep test inspects come from WorkoutTestHelper. Two kinds of
 * timing are used: the 300 ms count window and the sound loading pass in real time through sleeps
 * and waitFor, while the workout timer is moved on by advancing the main looper.
 */
package quanovex.biz.pushupcounter

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.SoundPool
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.android.material.appbar.MaterialToolbar
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import quanovex.biz.pushupcounter.WorkoutTestHelper.count
import quanovex.biz.pushupcounter.WorkoutTestHelper.idle
import quanovex.biz.pushupcounter.WorkoutTestHelper.openMainScreen
import quanovex.biz.pushupcounter.WorkoutTestHelper.startWorkout
import quanovex.biz.pushupcounter.WorkoutTestHelper.tap
import quanovex.biz.pushupcounter.WorkoutTestHelper.viewModel
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.GoalRecord
import quanovex.biz.pushupcounter.face.detect.FaceDetectionState
import quanovex.biz.pushupcounter.settings.tracking.TrackingMethodActivity
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod
import quanovex.biz.pushupcounter.workout.WorkoutFragment
import quanovex.biz.pushupcounter.workout.summary.WorkoutSummaryActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityWorkoutTest {

    @After
    fun tearDown() = TestSupport.reset()

    /**
     * Number of stored workout records in the current application's database.
     */
    private fun logCount() = LogTable(AppProvider.getInstance().database).loadAll().size

    /**
     * The workout counts as shown only while a WorkoutFragment sits under that tag.
     */
    private fun isWorkoutShown(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("WorkoutFragment") is WorkoutFragment

    @Test
    fun mainScreenOpensWithToolbarAndStartButton() {
        val activity = openMainScreen()
        assertTrue(activity.supportActionBar != null && activity.findViewById<MaterialToolbar>(R.id.toolBar).isShown)
        assertTrue(activity.findViewById<Button>(R.id.buttonStart).isShown)
    }

    @Test
    fun startAsksForTrackingMethodFirstThenStarts() {
        // With no method chosen, Start opens the picker for a result and no workout is shown.
        val activity = openMainScreen(method = null)
        activity.findViewById<Button>(R.id.buttonStart).performClick()
        idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TrackingMethodActivity::class.java.name, picker.intent.component?.className)
        assertFalse(isWorkoutShown(activity))

        // An OK result from the picker starts the workout and leaves the method marked as
        // selected.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent())
        idle()
        assertTrue(isWorkoutShown(activity))
        assertTrue(AppProvider.getInstance().provideSettingsRepository().isTrackingMethodSelected())
    }

    @Test
    fun tapsCountOncePer300Milliseconds() {
        val activity = startWorkout()
        // This tap comes without the pause, inside 300 ms of the first, so it is dropped and the
        // count stays 1. The next normal tap makes it 2.
        tap(activity)
        tap(activity, wait = false)
        assertEquals("1", count(activity))
        tap(activity)
        assertEquals("2", count(activity))
    }

    @Test
    fun proximitySensorCountsWhenNear() {
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
        shadowOf(sensorManager).addSensor(sensor)
        val activity = startWorkout(TrackingMethod.PROXIMITY_SENSOR)
        // Far (5) and then near (0) makes one push-up. Both events carry timestamp 1, so only the
        // 350 ms real-time sleeps keep them outside the 300 ms window.
        for (distance in floatArrayOf(5f, 0f)) {
            Thread.sleep(350)
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(distance)).setTimestamp(1).build())
        }
        assertEquals("1", count(activity))
    }

    @Test
    fun beepsOnPushUpOnlyWhenEnabled() {
        val activity = startWorkout()
        // Reads the service's private sound pool and effect ids. The test waits until the ids
        // exist before it taps.
        val soundPool = shadowOf(field(WorkoutTestHelper.service, "mSoundPool") as SoundPool)
        waitFor { field(WorkoutTestHelper.service, "mEffectPoolIds") != null }
        tap(activity)
        // Polls for up to 3 seconds until the beep resource has been played.
        waitFor { soundPool.wasResourcePlayed(R.raw.beep) }

        soundPool.clearPlayed()
        // With the preference off, the tap still counts and the count becomes 2. The 300 ms sleep
        // gives a late beep time to be recorded before the assert.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_beep_on_push_up", false).commit()
        tap(activity)
        Thread.sleep(300)
        assertEquals("2", count(activity))
        assertFalse(soundPool.wasResourcePlayed(R.raw.beep))
    }

    @Test
    fun pushUpCountsBeforeTheBeepServiceConnects() {
        val app = RuntimeEnvironment.getApplication()
        // Binding to the media service fails here, so counting must work with no connected
        // service.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaPlayerService::class.java))
        val activity = startWorkout()
        tap(activity)
        assertEquals("1", count(activity))
    }

    @Test
    fun faceReadyOutsideAWorkoutRunsNoTimer() {
        val activity = openMainScreen()
        viewModel(activity).onFaceDetectionStateChanged(FaceDetectionState.READY)
        // Three seconds of looper time pass, and the duration must stay 0 outside a workout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0L, viewModel(activity).getWorkoutDurationSecondsLiveData().value)
    }

    @Test
    fun stopStoresWorkoutGrowsGoalsAndOpensSummary() {
        val activity = startWorkout()
        tap(activity)
        tap(activity)
        // Advancing the main looper by 3 seconds makes the timer read 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("00:03", activity.findViewById<TextView>(R.id.textViewDuration).text.toString())
        // During a workout the start button stops it.
        activity.findViewById<Button>(R.id.buttonStart).performClick()
        idle()

        val summaryIntent = shadowOf(activity).nextStartedActivity
        assertEquals(WorkoutSummaryActivity::class.java.name, summaryIntent.component?.className)
        // The id defaults to -1 when the extra is missing, and it is narrowed to Int for the
        // lookup.
        val id = summaryIntent.getLongExtra("extra_workout_id", -1)
        val record = LogTable(AppProvider.getInstance().database).loadRecordById(id.toInt())
        assertEquals(2, record.pushUpsCount)
        assertEquals(3L, record.durationSeconds)
        // Hydration equals 3 times 0.108333334, where 3 is the workout's duration in seconds. The
        // result is about 0.325, compared within 0.0001.
        assertEquals(3 * 0.108333334f, record.hydrationMilliliters, 0.0001f)
        val day = AppProvider.getInstance().provideGoalsRepository().getGoalByType(GoalRecord.Type.DAY)
        // The day goal grows by the 2 push-ups of this workout.
        assertEquals(2L, day?.current)
        assertTrue(activity.findViewById<Button>(R.id.buttonStart).isShown)
        assertFalse(isWorkoutShown(activity))

        // Builds the summary from the captured intent and checks it against the stored record.
        val summary = org.robolectric.Robolectric.buildActivity(WorkoutSummaryActivity::class.java, summaryIntent).setup().get()
        assertEquals(summary.getString(R.string.workout_summary_activity_workout_number, id), text(summary, R.id.textViewWorkoutNumber))
        assertEquals(quanovex.biz.vmsoftlib.utils.Utils.dateTimeToLocaleStringEx(record.dateTime, summary), text(summary, R.id.textViewWorkoutDateTime))
        assertEquals("2", text(summary, R.id.textViewPushUpsCount))
        assertEquals("00:03", text(summary, R.id.textViewDuration))
        assertNotNull(summary.supportFragmentManager.findFragmentById(R.id.frameLayoutGoals))
    }

    @Test
    fun stopWithoutPushUpsStoresNothing() {
        val activity = startWorkout()
        activity.findViewById<Button>(R.id.buttonStart).performClick()
        idle()
        // A workout with no push-ups opens no summary and writes no record.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, logCount())
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * getDeclaredField looks only on the object's own class, so inherited private fields are not
     * found.
     */
    private fun field(target: Any, name: String): Any? =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)

    /**
     * Polls every 20 ms and fails with "timed out" once 3 seconds of wall time pass.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
