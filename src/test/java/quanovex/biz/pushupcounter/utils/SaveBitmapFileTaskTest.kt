package quanovex.biz.pushupcounter.utils

import android.graphics.Bitmap
import android.os.Looper
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.stats.awaitMain

@RunWith(RobolectricTestRunner::class)
class SaveBitmapFileTaskTest {

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun failedSaveReportsOnlyFailureOnMainThread() {
        val app = RuntimeEnvironment.getApplication()
        val calls = mutableListOf<String>()
        val path = File(app.filesDir, "missing/stats.png").path
        SaveBitmapFileTask(app, path, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG)
            .apply {
                setSaveBitmapFileTaskListener(object : SaveBitmapFileTask.OnSaveBitmapFileTaskListener {
                    override fun onSaveBitmapTaskComplete(filePath: String) {
                        calls.add("complete")
                    }

                    override fun onSaveBitmapTaskFailed(error: String?) {
                        calls.add(if (Looper.myLooper() == Looper.getMainLooper()) "failed" else "failed off main")
                    }
                })
            }.execute()

        awaitMain { calls.isNotEmpty() }
        Thread.sleep(100)
        awaitMain { true }
        assertEquals(listOf("failed"), calls)
    }
}
