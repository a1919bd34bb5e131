package quanovex.biz.pushupcounter.stats

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import quanovex.biz.pushupcounter.stats.share.ShareStatsActivity
import quanovex.biz.pushupcounter.stats.share.data.ShareViewData

@RunWith(RobolectricTestRunner::class)
class ShareStatsActivityTest {

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun sharesRenderedStatsImageAsStreamAndKeepsCameraFolder() {
        val app = RuntimeEnvironment.getApplication()
        val pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val cameraDir = File(pictures, "PushUps_Camera").apply { mkdirs() }
        val oldShare = File(pictures, "1.png").apply { writeText("old") }
        val now = System.currentTimeMillis()
        val data = ShareViewData(ShareViewData.ShareType.DAY, now, now, 40, 120, 2)

        val activity = Robolectric.buildActivity(ShareStatsActivity::class.java,
            Intent(app, ShareStatsActivity::class.java).putExtra("extra_share_data", data)).setup().get()
        val preview = activity.findViewById<ImageView>(R.id.imageViewPicture)
        awaitMain { preview.drawable != null }

        activity.findViewById<Button>(R.id.buttonShare).performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("quanovex.biz.pushupcounter.provider", stream.authority)
        val saved = pictures.listFiles()!!.single { it.isFile }
        assertTrue(stream.path!!.endsWith("/" + saved.name))
        assertTrue(saved.name.endsWith(".png") && saved.length() > 0)
        assertFalse(oldShare.exists())
        assertTrue(cameraDir.isDirectory)
    }

    @Test
    fun pickedGalleryPictureBecomesPreviewBackground() {
        val app = RuntimeEnvironment.getApplication()
        val picture = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.png")
        picture.outputStream().use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val now = System.currentTimeMillis()
        val controller = Robolectric.buildActivity(ShareStatsActivity::class.java, Intent(app, ShareStatsActivity::class.java)
            .putExtra("extra_share_data", ShareViewData(ShareViewData.ShareType.DAY, now, now, 40, 120, 2))).setup()
        val activity = controller.get()

        // Preview tap, then Gallery: the photo picker hands back the picture's content URI
        activity.findViewById<View>(R.id.previewLayout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.action)
        controller.pause()
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture)))
        controller.resume()

        val preview = activity.findViewById<ImageView>(R.id.imageViewPicture)
        awaitMain { (preview.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 4) } == Color.RED }
        assertTrue(activity.findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.action_refresh).isVisible)
    }
}
