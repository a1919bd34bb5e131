/*
 * Runs the share-stats screen with real files under the app's external pictures folder. One test
 * shares the rendered image and inspects the chooser intent, the provider URI and what is left on
 * disk. Another feeds a gallery pick back through the activity result. Two more load a stored
 * picture URI that cannot be used: a file that is not an image and a content provider that refuses
 * to open. Each test builds the screen from a day ShareViewData passed in the intent.
 */
package quanovex.biz.pushupcounter.stats

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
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
        // A folder under the pictures directory that the sharing must leave in place.
        val cameraDir = File(pictures, "PushUps_Camera").apply { mkdirs() }
        // A stale png from an earlier share, expected to be deleted when the new image is saved.
        val oldShare = File(pictures, "1.png").apply { writeText("old") }
        val now = System.currentTimeMillis()
        // A day share for now with the values 40, 120 and 2.
        val data = ShareViewData(ShareViewData.ShareType.DAY, now, now, 40, 120, 2)

        val activity = Robolectric.buildActivity(ShareStatsActivity::class.java,
            Intent(app, ShareStatsActivity::class.java).putExtra("extra_share_data", data)).setup().get()
        val preview = activity.findViewById<ImageView>(R.id.imageViewPicture)
        // The share button is pressed only once the preview holds a drawable.
        awaitMain { preview.drawable != null }

        activity.findViewById<Button>(R.id.buttonShare).performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent is wrapped inside the chooser as EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("quanovex.biz.pushupcounter.provider", stream.authority)
        // After sharing, exactly one plain file is left in the folder; single throws if there is
        // none or more than one.
        val saved = pictures.listFiles()!!.single { it.isFile }
        // The stream URI's path ends in the saved file's name, tying the URI to that file.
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
            // A solid red 400 by 300 bitmap, so any sampled pixel of the decoded preview is red.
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
        // Item position 1 of the source dialog starts the photo picker for a result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.action)
        // Pausing before the result and resuming after it mirrors the screen going to the
        // background while the picker is shown.
        controller.pause()
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture)))
        controller.resume()

        val preview = activity.findViewById<ImageView>(R.id.imageViewPicture)
        // Samples the preview bitmap at half its width and a quarter of its height, and waits for
        // that pixel to be red.
        awaitMain { (preview.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 4) } == Color.RED }
        // With a picture set, the refresh action becomes visible.
        assertTrue(activity.findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.action_refresh).isVisible)
    }

    private fun openWithPicture(uri: String?): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Stores the URI under the preference key the screen reads its picture from; putString
        // with null removes the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.sylevel.pushups.picture.uri", uri).commit()
        val now = System.currentTimeMillis()
        return Robolectric.buildActivity(ShareStatsActivity::class.java, Intent(app, ShareStatsActivity::class.java)
            .putExtra("extra_share_data", ShareViewData(ShareViewData.ShareType.DAY, now, now, 40, 120, 2))).setup().get()
    }

    /**
     * Native graphics mode runs real bitmap decoding on the text file's bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun undecodablePictureEndsTheProgress() {
        val text = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "notes.png")
        text.writeText("not a picture")
        openWithPicture(Uri.fromFile(text).toString())
        // The latest dialog is taken as the loading progress, which must close after the decode
        // fails.
        val progress = ShadowDialog.getLatestDialog()
        awaitMain { !progress.isShowing }
    }

    /** A picked picture whose read grant has expired. */
    class ExpiredGrantProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every open throws SecurityException, as a content URI with a lost read permission would.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw SecurityException("grant expired")
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun pictureWithExpiredGrantLeavesTheScreenOpen() {
        // Registers the provider under the authority used by the stored URI.
        Robolectric.setupContentProvider(ExpiredGrantProvider::class.java, "expired.pictures")
        val activity = openWithPicture("content://expired.pictures/picked.jpg")
        assertFalse(activity.isFinishing)
        assertNull(activity.findViewById<ImageView>(R.id.imageViewPicture).drawable)
    }
}
