/*
 * Base message holding a type, display mode, drawable, and a title and message of any content
 * type.
 */
package quanovex.biz.vmsoftlib.core.message

import androidx.annotation.DrawableRes

/**
 * message has no default and must always be passed.
 */
open class ModelMessage<ContentType>(
  open val type: Type,
  open val displayMode: DisplayMode = DisplayMode.NONE,
  @DrawableRes open val drawableResId: Int = 0,
  open val title: ContentType? = null,
  open val message: ContentType?
) {
  enum class Type {
    UNKNOWN, STATUS, PROGRESS
  }

  enum class DisplayMode {
    NONE, TOAST, ALERT_DIALOG
  }
}
