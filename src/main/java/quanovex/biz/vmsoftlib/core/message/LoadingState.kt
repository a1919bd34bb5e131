/*
 * Describes a loading state with an optional icon, title, message and a cancel flag.
 */
package quanovex.biz.vmsoftlib.core.message

import androidx.annotation.DrawableRes

/**
 * Display mode is always NONE and type is always UNKNOWN.
 */
data class LoadingState(
  @DrawableRes override val drawableResId: Int = 0,
  override val title: StringRes? = null,
  override val message: StringRes? = null,
  val canCancel: Boolean = false
) : ModelMessage<StringRes>(
  Type.UNKNOWN,
  DisplayMode.NONE,
  drawableResId,
  title,
  message
)
