/*
 * Checks push-up counting from face detection by handing synthetic detector results straight to
 * the main view model. The camera permission is granted before the workout starts. Each frame
 * carries one square face box whose side is a fraction of the 480 px image height, so a growing
 * box stands for the face coming closer. The count is read back from the on-screen counter.
 */
package quanovex.biz.pushupcounter.face.detect

import android.Manifest
import android.graphics.RectF
import android.view.View
import com.google.mediapipe.tasks.components.containers.Detection
import com.google.mediapipe.tasks.vision.facedetector.FaceDetectorResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.MainActivity
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.WorkoutTestHelper.count
import quanovex.biz.pushupcounter.WorkoutTestHelper.startWorkout
import quanovex.biz.pushupcounter.WorkoutTestHelper.viewModel
import quanovex.biz.pushupcounter.settings.tracking.data.TrackingMethod

@RunWith(RobolectricTestRunner::class)
class FaceDetectionWorkoutTest {

    @After
    fun tearDown() = TestSupport.reset()

    /** Feeds frames whose face box is the given share of a 480 px high image; 0 means no face. */
    private fun feed(activity: MainActivity, vararg faceShares: Float) {
        for (share in faceShares) {
            // A share of 0.3 gives a 144 by 144 px box; 0 gives an empty detection list, which is
            // a frame with no face.
            val detections = if (share == 0f) emptyList() else listOf(Detection.create(RectF(0f, 0f, 480 * share, 480 * share)))
            // The image size is passed as 640 by 480, matching the height the shares are scaled
            // by.
            viewModel(activity).onFaceDetected(FaceDetectorResult.create(detections, 0), 640, 480)
        }
    }

    private fun startFaceWorkout(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return startWorkout(TrackingMethod.FACE_DETECTION)
    }

    @Test
    fun detectorWithoutModelFallsBackToProximity() {
        val activity = startFaceWorkout()
        // Asking for face detection ends with the proximity sensor as the current method, while
        // the workout still runs and the face frame stays hidden.
        assertEquals(TrackingMethod.PROXIMITY_SENSOR, viewModel(activity).getCurrentTrackingMethod())
        assertEquals(true, viewModel(activity).isWorkoutInProgress())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutWorkout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frameLayoutFaceDetection).visibility)
    }

    @Test
    fun faceMovingDownAndUpCountsOncePerRepetition() {
        val activity = startFaceWorkout()
        // Sizes rise from 0.3 to 0.45 and drop back to 0.31, one full down-and-up cycle.
        feed(activity, 0.3f, 0.32f, 0.4f, 0.45f, 0.31f)
        assertEquals("1", count(activity))
        // A second cycle, from 0.3 up to 0.42 and back to 0.3, raises the count to 2.
        feed(activity, 0.3f, 0.42f, 0.3f, 0.29f)
        assertEquals("2", count(activity))
    }

    @Test
    fun noFaceOrJitterDoesNotCount() {
        val activity = startFaceWorkout()
        // No face at all, then small jitter around one size, then a face lost while down.
        feed(activity, 0f, 0f, 0.3f, 0.33f, 0.3f, 0.34f, 0.3f, 0.45f, 0f, 0f)
        assertEquals("0", count(activity))
        // Staying down, or up again several frames, counts a single push-up.
        feed(activity, 0.46f, 0.3f, 0.3f, 0.31f)
        // Going back down at 0.46 and then up at 0.3 completes the pending repetition; the further
        // 0.3 and 0.31 frames add nothing.
        assertEquals("1", count(activity))
    }
}
