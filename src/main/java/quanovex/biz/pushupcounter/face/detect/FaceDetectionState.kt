package quanovex.biz.pushupcounter.face.detect

/**
 * What the face detection screen is doing: starting the camera and detector, running without a
 * face in the frame, or tracking a face (READY).
 */
enum class FaceDetectionState {
    INITIALIZING, NO_FACE, READY
}
