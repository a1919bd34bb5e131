/*
 * Lets the user choose a background picture from the camera or the gallery, previews the stats
 * drawn over it, and shares the result as a PNG. The chosen picture's URI is kept in default
 * shared preferences. The activity-result callbacks store or clear that URI, and onResume reads it
 * back to either prepare the picture or fall back to the bundled default drawable. Every render
 * goes through renderData, which chains a background render task and then a stats overlay task
 * before calling a listener. Sharing first cleans the pictures directory, renders at share width,
 * saves the PNG and then hands a FileProvider URI to the share sheet. backgroundBitmap is shared
 * state between preview and share, and shareViewData must be set in onViewCreated before any
 * render runs.
 */
package quanovex.biz.pushupcounter.stats.share

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.WeakReference

import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.ProgressAlertDialog
import quanovex.biz.pushupcounter.stats.share.data.ShareViewData
import quanovex.biz.pushupcounter.utils.AppUtils
import quanovex.biz.pushupcounter.utils.PermissionUtils
import quanovex.biz.pushupcounter.utils.PicturesDirectoryCleanerRunnable
import quanovex.biz.pushupcounter.utils.SaveBitmapFileTask
import quanovex.biz.vmsoftlib.utils.Utils
import quanovex.biz.vmsoftlib.utils.image.ImageOrientationHelper

/**
 * Fragment hosting the share screen; it is also the toolbar's menu listener, which is how the
 * refresh item resets the picture.
 */
class ShareStatsFragment : Fragment(R.layout.fragment_share_stats), Toolbar.OnMenuItemClickListener {

    /**
     * Receives the final composed bitmap, or null when the background render stage produced
     * nothing.
     */
    interface OnRenderDataListener {
        fun onDataRendered(bitmap: Bitmap?)
    }

    /**
     * Read from the fragment arguments in onViewCreated; renderData reads it, so a render started
     * before then would throw UninitializedPropertyAccessException.
     */
    lateinit var shareViewData: ShareViewData
    /**
     * The picture currently in use. It is recycled before being replaced, and while it is null
     * shareStats does nothing.
     */
    private var backgroundBitmap: Bitmap? = null
    /**
     * Screen width in pixels, set in onViewCreated; preview renders use it, while sharing uses a
     * width derived from the bitmap instead.
     */
    private var previewImageWidth: Int = 0
    private lateinit var toolBar: Toolbar
    lateinit var imageViewPicture: ImageView

    /**
     * Only a granted permission leads to a capture; a denial leaves the screen unchanged.
     */
    private val cameraPermissionActivityResultContract =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                captureImage()
            }
        }

    /**
     * Photo picker used on UPSIDE_DOWN_CAKE and newer. A null URI (the user backed out) clears the
     * stored URI, so the next onResume shows the default picture.
     */
    private val pickImageActivityResultContract =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                savePictureUri(uri)
            } else {
                clearPictureUri(requireContext())
            }
        }

    /**
     * Older devices use GetContent with an image MIME filter; a result is handled the same way as
     * the photo picker's.
     */
    private val pickImageActivityResultContractPreUpsideDownCake =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                savePictureUri(uri)
            } else {
                clearPictureUri(requireContext())
            }
        }

    /**
     * The target URI is stored before launch, so only a failed capture needs handling here: it
     * removes that URI. On success the photo is loaded when onResume reads the stored URI.
     */
    private val takePictureActivityResultContract =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if (!isSuccess) {
                clearPictureUri(requireContext())
            }
        }

    /**
     * Builds a path such as <pictures dir>/PushUps_Camera/<current millis>.jpg. If the app's
     * external pictures directory is unavailable, nothing is launched.
     */
    private fun captureImage() {
        requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let { picturesDir ->

            val imagePath = picturesDir.absolutePath + "/PushUps_Camera/" + System.currentTimeMillis() + ".jpg"

            // The camera app writes into the file through this FileProvider URI. The URI is saved
            // before launching so it survives until onResume.
            FileProvider.getUriForFile(
                requireContext(),
                AppUtils.getShareFileProviderName(),
                File(imagePath)
            ).let { uri ->
                savePictureUri(uri)

                takePictureActivityResultContract.launch(uri)
            }
        }
    }

    /**
     * Read fresh from preferences on every access; null when nothing was saved or the key was
     * removed.
     */
    private val pictureUri: String?
        private get() = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(PREF_KEY_PICTURE_URI, null)

    private fun pickImageFromGallery() {

        // The version check picks which of the two registered picker launchers runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val request = PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageOnly
            )

            pickImageActivityResultContract.launch(request)
        } else {
            pickImageActivityResultContractPreUpsideDownCake.launch("image/*")
        }
    }

    /**
     * Checks that the URI can still be opened, then decodes it on a background thread and renders
     * the preview behind a progress dialog, which the render listener dismisses.
     */
    private fun preparePicture(uri: Uri) {

        try {
            // A stored URI can outlive its file or grant, for example a deleted photo, a camera
            // capture that never finished or an expired read grant; if it cannot be opened,
            // preparation stops here and the saved preference stays untouched.
            requireContext().contentResolver.openFileDescriptor(uri, "r")?.close()
        } catch (ex: FileNotFoundException) {
            return
        } catch (ex: SecurityException) {
            return
        }

        // A custom picture is about to be shown, so the refresh item becomes available to return
        // to the default.
        toolBar.menu.findItem(R.id.action_refresh)?.isVisible = true

        // The old bitmap is recycled first so two full-size pictures are not held at once.
        backgroundBitmap?.recycle()
        backgroundBitmap = null

        // The resolver is captured here so the background block does not need to call
        // requireContext.
        val contentResolver = requireContext().contentResolver

        val progressDialog = ProgressAlertDialog.createDialog(requireContext(), getString(R.string.progress_dialog_message))
        progressDialog.show()

        Utils.performOnBackgroundThread {
            // A picture that does not decode leaves no background.
            backgroundBitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }?.let {
                // The decoded bitmap is passed to ImageOrientationHelper together with the
                // resolver and URI, and its result becomes the background.
                ImageOrientationHelper.fixImageOrientation(
                    contentResolver,
                    uri,
                    it,
                    2000
                )
            }

            // Preview render at screen width with useSp set to true.
            renderData(
                shareViewData,
                backgroundBitmap,
                previewImageWidth,
                true,
                object : OnRenderDataListener {
                    override fun onDataRendered(bitmap: Bitmap?) {
                        // A null result clears the image view; the dialog is closed either way.
                        imageViewPicture.setImageBitmap(bitmap)
                        progressDialog.dismiss()
                    }
                })
        }
    }

    /**
     * Two-stage pipeline: ShareBackgroundRenderTask prepares the background at imageWidth, then
     * ShareStatsAsyncTask draws shareViewData over it. Preview callers pass useSp as true, while
     * sharing keeps the false default.
     */
    private fun renderData(
        shareViewData: ShareViewData,
        backgroundBitmap: Bitmap?,
        imageWidth: Int,
        useSp: Boolean = false,
        listener: OnRenderDataListener? = null,
    ) {

        val task = ShareBackgroundRenderTask(backgroundBitmap, imageWidth)
        task.onShareBackgroundRenderTaskListener = object : ShareBackgroundRenderTask.ShareBackgroundRendererTaskListener {
            override fun onBackgroundBitmapRendered(bitmap: Bitmap?) {
                // When the background render returns null the listener gets null; when the
                // fragment is already detached the overlay step is skipped and it is not called.
                if (bitmap == null) {
                    listener?.onDataRendered(null)
                } else {
                    // context is used instead of requireContext so a fragment detached mid-render
                    // skips the overlay instead of throwing.
                    context?.let { context ->
                        val shareStatsTask = ShareStatsAsyncTask(context, useSp)

                        with(shareStatsTask) {
                            setShareViewData(shareViewData)
                            setBackgroundBitmap(bitmap)
                            onBitmapProcessedListener = object : ShareStatsAsyncTask.OnBitmapProcessedListener {
                                override fun onBitmapProcessed(bitmap: Bitmap) {
                                    listener?.onDataRendered(bitmap)
                                }
                            }

                            execute()
                        }
                    }
                }
            }
        }

        task.execute()
    }

    /**
     * Stores the URI as a string; the core-ktx edit block applies the change asynchronously by
     * default.
     */
    private fun savePictureUri(pictureUri: Uri) {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {

            putString(PREF_KEY_PICTURE_URI, pictureUri.toString())
        }
    }

    /**
     * Decodes the bundled default background and renders it without a progress dialog.
     */
    private fun setDefaultPicture() {
        backgroundBitmap?.recycle()
        backgroundBitmap = null
        backgroundBitmap = BitmapFactory.decodeResource(
            requireContext().resources,
            R.drawable.share_default_background
        )

        renderData(shareViewData, backgroundBitmap, previewImageWidth, true, object : OnRenderDataListener {
            override fun onDataRendered(bitmap: Bitmap?) {
                imageViewPicture.setImageBitmap(bitmap)
            }
        })
    }

    /**
     * Cleans the pictures directory, renders a share-sized image, saves it as PNG and opens the
     * share sheet. Every failure path dismisses the dialog and shows a toast.
     */
    private fun shareStats() {
        // Nothing can be shared until a background has been loaded.
        backgroundBitmap ?: return

        val progressDialog = ProgressAlertDialog.createDialog(requireContext(), getString(R.string.progress_dialog_message))
        progressDialog.show()

        // The cleaner runs on a background thread, and both of its callbacks hop back to the UI
        // thread before touching views or dialogs.
        Utils.performOnBackgroundThread(
            PicturesDirectoryCleanerRunnable(
                WeakReference(requireContext()),
                object : PicturesDirectoryCleanerRunnable.OnPicturesDirectoryCleanerListener {
                    override fun onPicturesDirectoryCleaned() {

                        requireActivity().runOnUiThread {
                            // Width is the smaller of SHARE_IMAGE_WIDTH and the picture's width.
                            // For example, a 640-pixel-wide picture renders at 640 unless the
                            // constant is smaller.
                            renderData(shareViewData, backgroundBitmap, minOf(ShareStatsAsyncTask.SHARE_IMAGE_WIDTH, backgroundBitmap!!.width), listener = object : OnRenderDataListener {
                                override fun onDataRendered(bitmap: Bitmap?) {

                                    if (bitmap == null) {
                                        progressDialog.dismiss()

                                        Utils.displayToast(
                                            requireContext(),
                                            getString(R.string.something_went_wrong_message),
                                            true
                                        )

                                        return
                                    }

                                    // Timestamp-based name directly in the pictures directory,
                                    // which the cleaner has just processed.
                                    val fileName = "${System.currentTimeMillis()}.png"
                                    val picturesDirPath = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)

                                    if (picturesDirPath != null) {
                                        SaveBitmapFileTask(
                                            requireContext(),
                                            "$picturesDirPath/$fileName",
                                            bitmap,
                                            Bitmap.CompressFormat.PNG
                                        ).apply {
                                            setSaveBitmapFileTaskListener(object : SaveBitmapFileTask.OnSaveBitmapFileTaskListener {
                                                override fun onSaveBitmapTaskComplete(imagePath: String) {

                                                    // Message text is the "created by" line, a newline,
                                                    // then the app page URL.
                                                    val shareMessageBuilder = StringBuilder()
                                                        .append(
                                                            getString(
                                                                R.string.social_share_created_by,
                                                                getString(R.string.app_name)
                                                            )
                                                        )
                                                        .append("\n")
                                                        .append(getString(R.string.app_page_url))

                                                    progressDialog.dismiss()

                                                    // Shares the saved file through the app's
                                                    // FileProvider; the title embeds the stats'
                                                    // formatted date.
                                                    Utils.socialShare(
                                                        requireContext(),
                                                        "image/*",
                                                        shareMessageBuilder.toString(),
                                                        getString(R.string.social_share_stats_title, shareViewData.getDateTimeFormatted(requireContext())),
                                                        null,
                                                        getString(R.string.action_share),
                                                        FileProvider.getUriForFile(
                                                            requireContext(),
                                                            AppUtils.getShareFileProviderName(),
                                                            File(imagePath)
                                                        )
                                                    )
                                                }

                                                // A failed save ends like a failed render: the
                                                // dialog closes and a toast appears.
                                                override fun onSaveBitmapTaskFailed(errorMessage: String?) {
                                                    progressDialog.dismiss()

                                                    Utils.displayToast(
                                                        requireContext(),
                                                        getString(R.string.something_went_wrong_message),
                                                        true
                                                    )
                                                }
                                            })
                                        }.execute()
                                    }
                                }
                            })
                        }
                    }

                    // If cleaning fails, nothing is rendered or saved.
                    override fun onPicturesDirectoryFailedToClean() {

                        requireActivity().runOnUiThread {
                            progressDialog.dismiss()
                            Utils.displayToast(requireContext(), getString(R.string.something_went_wrong_message), true)
                        }
                    }
                })
        )
    }

    /**
     * Refresh hides itself, forgets the stored URI and shows the default picture; any other item
     * is reported as not handled.
     */
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {

        if (menuItem?.itemId == R.id.action_refresh) {
            toolBar.menu.findItem(R.id.action_refresh)?.isVisible = false
            clearPictureUri(requireContext())
            setDefaultPicture()

            return true
        }

        return false
    }

    /**
     * An absent or empty stored URI falls through to the default picture; otherwise the stored
     * picture is prepared.
     */
    override fun onResume() {
        super.onResume()

        pictureUri?.let { uriString ->
            if (uriString.isNotEmpty()) {
                preparePicture(Uri.parse(uriString))
                // Returning here keeps the default picture from overwriting the one being
                // prepared.
                return
            }
        }

        setDefaultPicture()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Preview width is taken from the screen before any render can run.
        previewImageWidth = Utils.getScreenWidth(requireContext())

        // TIRAMISU and newer use the typed getParcelable overload. Missing arguments throw, so the
        // fragment must be built through newInstance.
        shareViewData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(EXTRA_SHARE_DATA, ShareViewData::class.java)
        } else {
            arguments?.getParcelable(EXTRA_SHARE_DATA)
        } ?: throw Exception("Expecting data!")

        toolBar = view.findViewById<Toolbar>(R.id.toolBar).apply {
            setTitle(R.string.fragment_share_title)
            setNavigationIcon(R.drawable.ic_arrow_back_24dp)

            inflateMenu(R.menu.fragment_share_stats)
            setOnMenuItemClickListener(this@ShareStatsFragment)

            setNavigationOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }

            // Hidden until preparePicture shows a custom picture.
            menu.findItem(R.id.action_refresh)?.isVisible = false
        }

        // Tapping the preview offers the picture actions; index 0 is the camera and index 1 the
        // gallery, matching the order in the picture_actions array.
        view.findViewById<View>(R.id.previewLayout).setOnClickListener {

            AlertDialog.Builder(requireContext())
                .setItems(R.array.picture_actions) { _, which ->

                    if (which == 0) { //Camera

                        // Without camera permission, the request callback performs the capture
                        // after it is granted.
                        if (!PermissionUtils.hasCameraPermission(requireContext())) {
                            cameraPermissionActivityResultContract.launch(Manifest.permission.CAMERA)
                        } else {
                            captureImage()
                        }

                    } else if (which == 1) { //Gallery
                        pickImageFromGallery()
                    }
                }.create().show()
        }

        imageViewPicture = view.findViewById(R.id.imageViewPicture)

        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        view.findViewById<Button>(R.id.buttonShare).setOnClickListener {
            shareStats()
        }
    }

    companion object {

        const val TAG = "ShareStatsFragment"
        /**
         * Preference key holding the chosen picture's URI string.
         */
        private const val PREF_KEY_PICTURE_URI = "com.sylevel.pushups.picture.uri"
        private const val EXTRA_SHARE_DATA = "extra_share_data"

        @JvmStatic
        fun newInstance(shareData: ShareViewData) = ShareStatsFragment().apply {

            arguments = Bundle().apply {
                putParcelable(ShareStatsFragment.EXTRA_SHARE_DATA, shareData)
            }
        }

        @JvmStatic
        fun clearPictureUri(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {

                remove(PREF_KEY_PICTURE_URI)
            }
        }
    }
}
