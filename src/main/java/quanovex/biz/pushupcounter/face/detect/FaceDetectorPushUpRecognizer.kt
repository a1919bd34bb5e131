package quanovex.biz.pushupcounter.face.detect

import com.google.mediapipe.tasks.vision.facedetector.FaceDetectorResult

/**
 * Counts push-ups from the size of the face seen by a camera lying under the user: going down
 * brings the face closer, so its box grows against the image height, and coming up shrinks it
 * again. One push-up is one grow-then-shrink cycle, with hysteresis so jitter never counts twice.
 */
class FaceDetectorPushUpRecognizer {

    companion object {
        /** The face must grow this much over the "up" size to be down. */
        private const val DOWN_FACTOR = 1.25f
        /** Back up once the face is within this factor of the "up" size. */
        private const val UP_FACTOR = 1.1f
    }

    private var upSize = 0f
    private var isDown = false

    fun shouldCountPushUp(result: FaceDetectorResult, imageHeight: Int): Boolean {
        if (imageHeight <= 0) {
            return false
        }
        val face = result.detections().maxByOrNull { it.boundingBox().height() } ?: return false
        val size = face.boundingBox().height() / imageHeight

        if (!isDown) {
            // The farthest face seen while up is the reference for the next repetition.
            if (upSize == 0f || size < upSize) {
                upSize = size
            } else if (size >= upSize * DOWN_FACTOR) {
                isDown = true
            }
            return false
        }

        if (size <= upSize * UP_FACTOR) {
            isDown = false
            upSize = size
            return true
        }
        return false
    }
}
