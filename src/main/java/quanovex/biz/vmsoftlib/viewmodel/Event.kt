package quanovex.biz.vmsoftlib.viewmodel

open class Event<out T>(private val content: T) {

    /**
     * Public setter, so a caller can also mark or reset handling directly.
     */
    var isHandled = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandledOrReturnNull() =
            if (isHandled) {
                null
            } else {
                // Marks the content consumed before returning it, so a second observer of the same
                // event gets null.
                isHandled = true
                content
            }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content
}
