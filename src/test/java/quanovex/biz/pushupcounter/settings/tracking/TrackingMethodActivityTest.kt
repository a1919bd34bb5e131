/*
 * Drives the tracking method picker and checks what ends up in SettingsRepository. Each click lays
 * out the list, clicks the row at the method's index in TrackingMethod.entries, and drains the
 * main looper. assertChecked then confirms that exactly that row is checked. The camera flow is
 * walked in order: a denied runtime request, a later click that shows a dialog instead, and a trip
 * to the app settings screen whose result is replayed through the shadow activity.
 */
package quanovex.biz.pushupcounter.settings.tracking

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.settings.SettingsRepository
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod
import quanovex.biz.vmsoftlib.utils.Utils

@RunWith(RobolectricTestRunner::class)
class TrackingMethodActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read builds a fresh SettingsRepository and sees what is stored at that
     * moment.
     */
    private val stored get() = SettingsRepository(app).trackingMethod

    @After
    fun tearDown() = TestSupport.reset()

    private fun launch(): Activity = Robolectric.buildActivity(TrackingMethodActivity::class.java,
        TrackingMethodActivity.getIntent(app, true, R.string.pref_tracking_method_description)).setup().get()

    private fun row(activity: Activity, position: Int): TrackingMethodRecyclerAdapter.TrackingMethodViewHolder {
        // Drains pending work before layout, so the rows reflect the latest stored choice.
        shadowOf(Looper.getMainLooper()).idle()
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1000, 2000)
        return recyclerView.findViewHolderForAdapterPosition(position)
                as TrackingMethodRecyclerAdapter.TrackingMethodViewHolder
    }

    private fun click(activity: Activity, method: TrackingMethod) {
        row(activity, TrackingMethod.entries.indexOf(method)).itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertChecked(activity: Activity, method: TrackingMethod) {
        // The method name is the assertion message, naming the row whose checked state is wrong.
        TrackingMethod.entries.forEachIndexed { i, it ->
            assertEquals(it.name, it == method, row(activity, i).checkedTextView.isChecked)
        }
    }

    private fun answerDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun proximityAndScreenTapAreStoredAndStartReturnsOk() {
        val activity = launch()
        click(activity, TrackingMethod.SCREEN_TAP)
        assertEquals(TrackingMethod.SCREEN_TAP, stored)
        assertChecked(activity, TrackingMethod.SCREEN_TAP)
        click(activity, TrackingMethod.PROXIMITY_SENSOR)
        assertEquals(TrackingMethod.PROXIMITY_SENSOR, stored)

        activity.findViewById<Button>(R.id.buttonStart).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun faceWithCameraPermissionGrantedIsStored() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        click(activity, TrackingMethod.FACE_DETECTION)
        assertEquals(TrackingMethod.FACE_DETECTION, stored)
        assertChecked(activity, TrackingMethod.FACE_DETECTION)
    }

    @Test
    fun deniedCameraStoresDefaultThenNeverAskAgainDialogLeadsToAppSettings() {
        // Starts from screen tap, so the fallback to proximity after a refusal shows up as a
        // change.
        SettingsRepository(app).trackingMethod = TrackingMethod.SCREEN_TAP
        val activity = launch()

        // Runtime request denied: default method, refusal recorded.
        click(activity, TrackingMethod.FACE_DETECTION)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The denial is fed straight into the activity with the request's own code and
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TrackingMethod.PROXIMITY_SENSOR, stored)
        // The refusal is remembered under the camera permission name in a separate preferences
        // file.
        assertTrue(app.getSharedPreferences("permission_prompt_preferences", Context.MODE_PRIVATE)
            .getBoolean(Manifest.permission.CAMERA, false))

        // Never ask again: cancelling the dialog stores the default and the list follows it.
        click(activity, TrackingMethod.SCREEN_TAP)
        // With the refusal recorded, this click shows a dialog instead of a new runtime request.
        click(activity, TrackingMethod.FACE_DETECTION)
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(TrackingMethod.PROXIMITY_SENSOR, stored)
        assertChecked(activity, TrackingMethod.PROXIMITY_SENSOR)

        // Allowing opens the app settings screen; access granted there stores face detection.
        click(activity, TrackingMethod.FACE_DETECTION)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        // The settings screen is started for a result; peeking leaves it in the queue.
        val settingsIntent = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertTrue(settingsIntent.filterEquals(Utils.getAppSettingsScreenIntent(app)))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result code is RESULT_CANCELED, yet the stored method follows the permission granted
        // just before, not the code.
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TrackingMethod.FACE_DETECTION, stored)
        assertChecked(activity, TrackingMethod.FACE_DETECTION)
    }
}
