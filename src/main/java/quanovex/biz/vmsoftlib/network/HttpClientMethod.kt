package quanovex.biz.vmsoftlib.network

/**
 * Supported http methods
 */
enum class HttpClientMethod {
    /**
     * Only these two methods are supported; adding one means each client must handle it.
     */
    POST,
    GET
}
