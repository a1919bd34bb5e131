/*
 * Pairs a TextureView showing the front camera preview with a MediaPipe face detector that runs on
 * one background thread. onResume builds the detector and the executor, then opens the camera at
 * once if the surface exists, or later from onSurfaceTextureAvailable. While no detection is
 * running, a preview update snapshots a scaled bitmap and queues one detection, and its result
 * returns on the main thread. release tears down the camera, detector and executor on pause or
 * surface loss, and a detector identity check drops late results.
 */
package quanovex.biz.pushupcounter.face.detect

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.facedetector.FaceDetector
import com.google.mediapipe.tasks.vision.facedetector.FaceDetectorResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import quanovex.biz.pushupcounter.MainActivityViewModel

/**
 * Shows the front camera's preview and runs its frames through the face detector, reporting the
 * detector state and every result to the activity's view model. Camera and detector live from
 * onResume to onPause; any start-up failure is reported so the activity can fall back to another
 * tracking method.
 */
@Suppress("DEPRECATION")
class FaceDetectionFragment : Fragment(), TextureView.SurfaceTextureListener {

    private val viewModel: MainActivityViewModel by activityViewModels()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var textureView: TextureView? = null
    private var camera: Camera? = null
    private var faceDetector: FaceDetector? = null
    private var executor: ExecutorService? = null
    // Main thread only: one frame is analysed at a time, later frames are dropped meanwhile.
    private var isDetecting = false
    /**
     * Null until the first result after each resume, so that result always reports READY or
     * NO_FACE; later results report only a change.
     */
    private var faceFound: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextureView(requireContext())
        view.surfaceTextureListener = this
        textureView = view
        return view
    }

    override fun onDestroyView() {
        // With the reference cleared, frame callbacks return early instead of reading a detached
        // view.
        textureView = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reset so that the first result after resuming reports its state even when it matches the
        // one before the pause.
        faceFound = null
        viewModel.onFaceDetectionStateChanged(FaceDetectionState.INITIALIZING)
        try {
            val options = FaceDetector.FaceDetectorOptions.builder()
                .setBaseOptions(BaseOptions.builder().setModelAssetPath(MODEL_ASSET_PATH).build())
                .build()
            faceDetector = FaceDetector.createFromOptions(requireContext(), options)
        } catch (e: Exception) {
            viewModel.onFaceDetectionInitializationFailed(ERROR_DETECTOR, e.message)
            // Returning here leaves the executor and camera unset, so no frame is ever analysed
            // until the next resume.
            return
        }
        executor = Executors.newSingleThreadExecutor()
        // The surface may not exist yet on the first resume; onSurfaceTextureAvailable then opens
        // the camera once it does.
        val surface = textureView?.surfaceTexture
        if (surface != null) {
            openCamera(surface)
        }
    }

    override fun onPause() {
        release()
        super.onPause()
    }

    private fun openCamera(surface: SurfaceTexture) {
        try {
            // Picks the lowest front-facing camera id; if there is none, the thrown exception
            // takes the same failure path as an open error.
            val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
                Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
            } ?: throw IllegalStateException("No front camera")
            val openedCamera = Camera.open(cameraId)
            camera = openedCamera
            openedCamera.setDisplayOrientation(displayOrientation(cameraId))
            openedCamera.setPreviewTexture(surface)
            openedCamera.startPreview()
        } catch (e: Exception) {
            // release also closes the detector and stops the executor, so a camera failure ends
            // detection until the next resume.
            release()
            viewModel.onFaceDetectionInitializationFailed(ERROR_CAMERA, e.message)
        }
    }

    // Front camera preview is mirrored, so its rotation is counted the other way round.
    private fun displayOrientation(cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = when (requireActivity().windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Example: sensor orientation 270 with the display at rotation 90 gives (270+90)%360 = 0,
        // then (360-0)%360 = 0; the same sensor at rotation 0 gives (360-270)%360 = 90.
        return (360 - (info.orientation + degrees) % 360) % 360
    }

    private fun release() {
        camera?.apply {
            stopPreview()
            release()
        }
        camera = null
        // The detector is captured before the field is cleared, so the closing task still holds it
        // and the cleared field marks in-flight results as stale.
        val detector = faceDetector
        faceDetector = null
        // Closed on the detection thread, after any frame still being analysed.
        executor?.apply {
            execute { detector?.close() }
            shutdown()
        }
        executor = null
    }

    private fun onDetectionResult(result: FaceDetectorResult, imageWidth: Int, imageHeight: Int) {
        // Any detection counts as a face, whatever its size.
        val found = result.detections().isNotEmpty()
        if (found != faceFound) {
            faceFound = found
            viewModel.onFaceDetectionStateChanged(if (found) FaceDetectionState.READY else FaceDetectionState.NO_FACE)
        }
        // Every result is forwarded with the size of the scaled bitmap it came from, not the
        // view's size.
        viewModel.onFaceDetected(result, imageWidth, imageHeight)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Opens the camera only after onResume has built the detector and while no camera is open;
        // before the first resume, onResume opens it instead.
        if (faceDetector != null && camera == null) {
            openCamera(surface)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        release()
        // Returning true lets the view release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        val detector = faceDetector ?: return
        val detectionExecutor = executor ?: return
        val view = textureView ?: return
        // A zero width would divide by zero in the height calculation below.
        if (isDetecting || camera == null || view.width == 0) {
            return
        }
        // Keeps the view's aspect ratio: a 1080 by 1920 view gives a 320 by 568 bitmap, since
        // 320*1920/1080 is truncated from 568.9.
        val bitmap = view.getBitmap(FRAME_WIDTH, FRAME_WIDTH * view.height / view.width) ?: return
        isDetecting = true
        detectionExecutor.execute {
            // A failed detect yields null, which still clears the busy flag on the main thread so
            // the next frame can be analysed.
            val result = try {
                detector.detect(BitmapImageBuilder(bitmap).build())
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                isDetecting = false
                // Results that arrive after the detector was released are dropped.
                if (result != null && faceDetector === detector) {
                    onDetectionResult(result, bitmap.width, bitmap.height)
                }
            }
        }
    }

    companion object {
        /**
         * Passed with the failure message to tell a detector start-up failure from a camera one.
         */
        const val ERROR_DETECTOR = 1
        const val ERROR_CAMERA = 2
        /**
         * Loaded from the app's assets through the detector's base options.
         */
        private const val MODEL_ASSET_PATH = "face_detection_short_range.tflite"
        // Frames are scaled down to this width before detection.
        private const val FRAME_WIDTH = 320

        @JvmStatic
        fun newInstance(): Fragment = FaceDetectionFragment()
    }
}
