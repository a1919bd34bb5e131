/*
 * Robolectric tests of four separate behaviours. A failed LogTable update must not leave the
 * database in a transaction, and a four-sided Polygon must trace a 20 by 20 square.
 * EditTextInputFilterMinMax must judge the text as the edit would leave it, and
 * AudioManagerBroadcastReciever must pass a ringer-mode change to its listener. Each test builds
 * its own objects, and TestSupport.reset runs after each one.
 */
package quanovex.biz.vmsoftlib

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.media.AudioManager
import android.os.Looper
import android.widget.EditText
import java.sql.Timestamp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord
import quanovex.biz.vmsoftlib.canvas.Polygon
import quanovex.biz.vmsoftlib.ui.AudioManagerBroadcastReciever
import quanovex.biz.vmsoftlib.ui.EditTextInputFilterMinMax

@RunWith(RobolectricTestRunner::class)
class VmSoftLibRulesTest {
    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun failedUpdateEndsItsTransaction() {
        val db = AppProvider.getInstance().database
        val table = LogTable(db)
        val record = LogRecord().apply { dateTime = Timestamp(0); pushUpsCount = 3 }
        // The new row's id goes back into the record so that updateRecord addresses the stored
        // row. With dateTime then set to null the update throws, and inTransaction must still be
        // false afterwards.
        record.id = table.insertRecord(record).toInt()
        record.dateTime = null
        assertThrows(NullPointerException::class.java) { table.updateRecord(record) }
        assertFalse(db.inTransaction())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun squareHasItsCornersAQuarterTurnApart() {
        // The test runs in native graphics mode so that the Path keeps real geometry for
        // computeBounds.
        val path = Path()
        Polygon(Paint(), path).apply { setNumberOfSides(4); set(0f, 0f, 10f) }
        val bounds = RectF().also { path.computeBounds(it, true) }
        // Corners that lie on the axes 10 from (0,0), at (10,0), (0,10), (-10,0) and (0,-10), span
        // -10 to 10, which is 20 each way. Corners at 45 degrees to the axes would give only about
        // 14.14.
        assertEquals(20f, bounds.width(), 0.01f)
        assertEquals(20f, bounds.height(), 0.01f)
    }

    @Test
    fun minMaxFilterChecksTheTextAsTheEditLeavesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each call gets a fresh EditText. The text is set before the filter is added, so the
        // starting value is never filtered and only the edit is checked against the 50 maximum.
        fun edit(min: Int, text: String, replace: (android.text.Editable) -> Unit) = EditText(activity).run {
            setText(text)
            filters = arrayOf(EditTextInputFilterMinMax(min, 50))
            replace(getText())
            getText().toString()
        }
        assertEquals("9", edit(1, "5") { it.replace(0, 1, "9") })  // selected and typed over
        assertEquals("5", edit(1, "5") { it.append("9") })          // 59 is past the maximum
        assertEquals("-", edit(-10, "") { it.append("-") })         // a negative number begins
    }

    @Test
    fun ringerReceiverReportsToTheGivenListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val modes = mutableListOf<String>()
        val receiver = AudioManagerBroadcastReciever(activity, object : AudioManagerBroadcastReciever.AudioManagerBroadcastRecieverIf {
            override fun onRingerModeNormal() { modes += "normal" }
            override fun onRingerModeSilent() { modes += "silent" }
            override fun onRingerModeVibrate() { modes += "vibrate" }
        })
        receiver.register()
        // The broadcast carries no mode extra, so the mode is set on the AudioManager first.
        // Idling the looper then delivers the broadcast, and exactly one silent callback is
        // expected.
        activity.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
        activity.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("silent"), modes)
    }
}
