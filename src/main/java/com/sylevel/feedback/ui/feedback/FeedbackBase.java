/*
 * Declares an empty abstract base type for feedback screens.
 */
package com.sylevel.feedback.ui.feedback;

public abstract class FeedbackBase {
}
