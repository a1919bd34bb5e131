package quanovex.biz.pushupcounter.stats

import android.content.Context
import android.os.Looper
import java.sql.Timestamp
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.db.DbHelper
import quanovex.biz.pushupcounter.db.LogTable
import quanovex.biz.pushupcounter.db.types.LogRecord

/** Runs the main looper until [done] holds, while the app's worker threads finish. */
fun awaitMain(done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

/** Stores one workout in the app's database. */
fun insertWorkout(context: Context, millis: Long, pushUps: Int, seconds: Long, hydrationMl: Float = 0f) {
    LogTable(DbHelper.getInstance(context).writableDatabase).insertRecord(LogRecord().apply {
        dateTime = Timestamp(millis)
        pushUpsCount = pushUps
        durationSeconds = seconds
        hydrationMilliliters = hydrationMl
    })
}
