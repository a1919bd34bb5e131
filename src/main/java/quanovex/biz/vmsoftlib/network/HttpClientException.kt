package quanovex.biz.vmsoftlib.network

/**
 * Custom http client exception
 */
class HttpClientException internal constructor(
        val errorCode: Int,
        val errorMessage: String,
        cause: Throwable? = null
) : Throwable(errorMessage, cause) {

    /**
     * Factory methods are the only way to build this outside the module, as the constructor is
     * internal.
     */
    companion object {

        /**
         * Negative codes keep these apart from real HTTP status codes, which are positive.
         */
        private const val CODE_INTERNAL_ERROR = -999

        /**
         * When device is offine
         */
        const val CODE_OFFLINE = -1000

        /**
         * Create internal http client exception
         *
         * @param message http client message
         * @param cause http client root exception
         */
        @JvmStatic
        fun internal(message: String, cause: Throwable? = null) = HttpClientException(CODE_INTERNAL_ERROR, message, cause)

        /**
         * Create offline http client exception
         */
        @JvmStatic
        fun offline() = HttpClientException(CODE_OFFLINE, "You are offline!")
    }
}
