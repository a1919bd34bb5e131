/*
 * Sends HTTP requests through HttpURLConnection on the IO dispatcher and returns each outcome as a
 * Kotlin Result instead of throwing. The three public suspend methods share one path: a
 * connectivity check through networkInfoProvider, an empty-url check, opening the connection,
 * copying the caller's headers, applying the two timeout properties, writing a body, then reading
 * either the response body or the error body. The timeout properties are read while each request
 * is set up, so a change applies only to requests started afterwards. getParamsByte and
 * encodeParam build the url-encoded form body, and LINE frames the multipart parts.
 */
package quanovex.biz.vmsoftlib.network

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import quanovex.biz.vmsoftlib.utils.network.INetworkInfoProvider

/**
 * Basic http client implementation
 */
class HttpClient(private val networkInfoProvider: INetworkInfoProvider) {

    /**
     * Connect timeout in milliseconds
     */
    var connectTimeOutMillis: Long = CONNECT_TIME_OUT_MILLIS

    /**
     * Read timeout in milliseconds
     */
    var responseTimeOutMillis: Long = RESPONSE_TIME_OUT_MILLIS

    /**
     *
     * @param requestUrl - the request url string
     * @param requestHeaders - the request headers
     * @param queryParams - the query parameters to post
     * @return [Result] object containing the http response string or an [HttpClientException] in case of any errors
     */
    suspend fun executeFormPost(
        requestUrl: String,
        requestHeaders: HashMap<String, String>,
        queryParams: HashMap<String, Any>
    ): Result<String> {
        // Connectivity is checked before the url, so an offline call with an empty url gets the
        // offline failure, not the empty-url one.
        if (!networkInfoProvider.hasInternet()) {
            return Result.failure(HttpClientException.offline())
        }

        if (requestUrl.isEmpty()) {
            return Result.failure(HttpClientException.internal("Empty request url!"))
        }

        try {
            return withContext(Dispatchers.IO) {
            // openConnection returns a plain URLConnection, and for a non-HTTP scheme such as
            // file: the safe cast gives null, so the block ends with a failure before any network
            // use.
            val connection = URL(requestUrl).openConnection() as? HttpURLConnection
                ?: return@withContext Result.failure(HttpClientException.internal("Failed to get url connection!"))
            connection.useCaches = false
            connection.doOutput = true
            connection.doInput = true

            val headersIterator = requestHeaders.iterator()
            while (headersIterator.hasNext()) {
                val param = headersIterator.next()
                connection.setRequestProperty(param.key, param.value)
            }
            // setRequestProperty replaces an earlier value for the same key, so a Content-Type
            // passed in requestHeaders is overwritten here.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

            // Both Long values are narrowed to Int, so they must fit in an Int to keep their
            // meaning; 0 means no timeout, and a negative value throws IllegalArgumentException,
            // which the IOException catch below does not take.
            connection.connectTimeout = connectTimeOutMillis.toInt()
            connection.readTimeout = responseTimeOutMillis.toInt()

            // With no parameters the output stream is never requested, so no body is written.
            if (queryParams.isNotEmpty()) {
                val postDataBytes = getParamsByte(queryParams)
                val os = connection.outputStream
                os.write(postDataBytes)
                os.close()
            }

            // Only exactly 200 counts as success here; a 201 or 204 falls into the error branches,
            // and a 204 usually has no error stream, so it ends in the responseMessage branch.
            if (connection.responseCode == STATUS_SUCCESS) {
                val httpResult =
                    connection.inputStream.bufferedReader().useLines { lines ->
                        val builder = StringBuilder()
                        // useLines strips the line breaks, so they are put back between the
                        // lines. For example, "a\nb" stays "a\nb"; a final line break is dropped.
                        lines.joinTo(builder, "\n")
                        builder.toString()
                    }

                connection.disconnect()
                Result.success(httpResult)
            } else if (connection.errorStream != null) {
                val httpResult =
                    connection.errorStream.bufferedReader().useLines { lines ->
                        val builder = StringBuilder()
                        lines.joinTo(builder, "\n")
                        builder.toString()
                    }

                connection.disconnect()
                // The server's error body becomes the exception message, paired with the status
                // code.
                Result.failure(HttpClientException(connection.responseCode, httpResult))
            } else {
                connection.disconnect()
                Result.failure(
                    HttpClientException(
                        connection.responseCode,
                        connection.responseMessage ?: "Something went wrong!"
                    )
                )
            }
            }
        } catch (e: IOException) {
            // Timeouts, unknown hosts and malformed urls all arrive as IOException subclasses and
            // become internal failures, with the original exception attached.
            return Result.failure(
                HttpClientException.internal(e.localizedMessage ?: "Something went wrong!", e)
            )
        }
    }

    /**
     * Joins encoded pairs with "&" and no leading or trailing separator, in the map's iteration
     * order, which a HashMap does not fix. For example, a map with a=1 and "b c"="x&y" gives
     * "a=1&b+c=x%26y".
     */
    private fun getParamsByte(queryParams: Map<String, Any>): ByteArray {
        val result = StringBuilder()
        var first = true

        for ((key, value) in queryParams) {
            if (first) {
                first = false
            } else {
                result.append("&")
            }

            result.append(encodeParam(key)).append("=").append(encodeParam(value.toString()))
        }

        return result.toString().toByteArray()
    }

    /**
     * URLEncoder turns a space into "+" and each other reserved or non-ASCII character into the
     * %XX form of its UTF-8 bytes, so "é" becomes "%C3%A9".
     */
    private fun encodeParam(data: String): String {
        try {
            return URLEncoder.encode(data, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Makes multipart post request
     * @param requestUrl
     * @param requestHeaders
     * @param successStatusCode
     * @param charset
     * @param formFields
     * @param fileFieldName
     * @param file
     *
     * @return [Result] object containing the http response string or an [HttpClientException] in case of any errors
     */
    suspend fun executePostMultipart(
        requestUrl: String,
        requestHeaders: HashMap<String, String>,
        successStatusCode: Int,
        @Suppress("SameParameterValue") charset: String,
        formFields: HashMap<String, String>,
        fileFieldName: String,
        file: File
    ): Result<String> {
        if (!networkInfoProvider.hasInternet()) {
            return Result.failure(HttpClientException.offline())
        }

        if (requestUrl.isEmpty()) {
            return Result.failure(HttpClientException.internal("Empty request url!"))
        }

        // A charset name that is not empty but unknown makes the OutputStreamWriter below throw
        // UnsupportedEncodingException, an IOException, so it still ends as an internal failure.
        if (charset.isEmpty()) {
            return Result.failure(HttpClientException.internal("Invalid charset!"))
        }

        try {
            return withContext(Dispatchers.IO) {
            val connection = URL(requestUrl).openConnection() as? HttpURLConnection
                ?: return@withContext Result.failure(HttpClientException.internal("Failed to get url connection!"))
            connection.useCaches = false
            connection.doOutput = true
            connection.doInput = true

            val headersIterator = requestHeaders.iterator()
            while (headersIterator.hasNext()) {
                val param = headersIterator.next()
                connection.setRequestProperty(param.key, param.value)
            }
            // A random UUID boundary separates the parts; the body stays well formed only while
            // this string does not occur inside a field value or the file.
            val boundary = UUID.randomUUID().toString()
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

            connection.connectTimeout = connectTimeOutMillis.toInt()
            connection.readTimeout = responseTimeOutMillis.toInt()
            // PrintWriter's autoflush works only for println, printf and format, not append, so
            // each block of text is flushed by hand. This matters because the file bytes bypass
            // the writer: any text still buffered would otherwise reach the stream after them.
            val writer = PrintWriter(OutputStreamWriter(connection.outputStream, charset), true)

            // Each text part is "--boundary", a Content-Disposition line, a Content-Type line, an
            // empty line, then the value, every line ending in CRLF; for example name=alice gives
            // "--B\r\nContent-Disposition: form-data; name=\"name\"\r\n...\r\n\r\nalice\r\n".
            for ((key, value) in formFields) {
                writer.append("--").append(boundary).append(LINE)
                writer.append("Content-Disposition: form-data; name=\"").append(key)
                    .append("\"").append(LINE)
                writer.append("Content-Type: text/plain; charset=").append(charset)
                    .append(LINE)
                writer.append(LINE)
                writer.append(value).append(LINE)
                writer.flush()
            }

            // Send binary file.
            val fileName = file.name
            writer.append("--").append(boundary).append(LINE)
            // The file name goes into the quoted filename attribute exactly as File.name returns
            // it.
            writer.append("Content-Disposition: form-data; name=\"").append(fileFieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE)
            // guessContentTypeFromName can return null for an unknown extension, which is sent as
            // plain binary data.
            writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream")
                .append(LINE)
            writer.append("Content-Transfer-Encoding: binary").append(LINE)
            writer.append(LINE)
            writer.flush()
            // The file is copied in 4096-byte chunks straight to the connection stream, so its
            // bytes are sent as they are rather than through the charset of the writer; use closes
            // the file even when a write fails.
            FileInputStream(file).use { reader ->
            val buffer = ByteArray(4096)

            var bytesRead = reader.read(buffer)
            while (bytesRead != -1) {
                connection.outputStream.write(buffer, 0, bytesRead)
                bytesRead = reader.read(buffer)
            }
            connection.outputStream.flush()
            }
            // The CRLF after the file data ends that part, so the closing delimiter begins on its
            // own line.
            writer.append(LINE)
            writer.flush()
            // END of binary file upload.

            writer.append("--").append(boundary).append("--")
                .append(LINE)
            // Closing the writer sends the final "--boundary--" delimiter and closes the request
            // stream; this must happen before responseCode is read, because that read sends the
            // request and waits for the reply.
            writer.close()

            // Unlike the other two methods, success here is the status code the caller passes in.
            if (connection.responseCode == successStatusCode) {
                val httpResult =
                    connection.inputStream.bufferedReader().useLines { lines ->
                        val builder = StringBuilder()
                        lines.joinTo(builder, "\n")
                        builder.toString()
                    }

                connection.disconnect()
                Result.success(httpResult)
            } else if (connection.errorStream != null) {
                val httpResult =
                    connection.errorStream.bufferedReader().useLines { lines ->
                        val builder = StringBuilder()
                        lines.joinTo(builder, "\n")
                        builder.toString()
                    }

                connection.disconnect()
                Result.failure(HttpClientException(connection.responseCode, httpResult))
            } else {
                connection.disconnect()
                Result.failure(
                    HttpClientException(
                        connection.responseCode,
                        connection.responseMessage ?: "Something went wrong!"
                    )
                )
            }
            }
        } catch (e: IOException) {
            return Result.failure(
                HttpClientException.internal(e.localizedMessage ?: "Something went wrong!", e)
            )
        }
    }

    /**
     * Executes a simple http requests with optional data
     * @param requestUrl
     * @param requestHeaders
     *
     * @return [Result] object containing the http response string or an [HttpClientException] in case of any errors
     */
    suspend fun executeRequest(
        requestUrl: String,
        requestMethod: HttpClientMethod,
        requestHeaders: HashMap<String, String>,
        data: String?
    ): Result<String> {
        if (!networkInfoProvider.hasInternet()) {
            return Result.failure(HttpClientException.offline())
        }

        if (requestUrl.isEmpty()) {
            return Result.failure(HttpClientException.internal("Empty request url!"))
        }

        try {
            return withContext(Dispatchers.IO) {
                val connection = URL(requestUrl).openConnection() as? HttpURLConnection
                    ?: return@withContext Result.failure(HttpClientException.internal("Failed to get url connection!"))
                connection.useCaches = false
                // The enum constant's name becomes the HTTP method string; setRequestMethod
                // rejects a method HttpURLConnection does not support with ProtocolException, an
                // IOException caught below.
                connection.requestMethod = requestMethod.name

                val headersIterator = requestHeaders.iterator()
                while (headersIterator.hasNext()) {
                    val param = headersIterator.next()
                    connection.setRequestProperty(param.key, param.value)
                }

                // Output is enabled only for POST, and getOutputStream fails with an IOException
                // unless it is enabled, so non-null data with another method ends as an internal
                // failure.
                if (requestMethod == HttpClientMethod.POST) {
                    connection.doOutput = true
                }

                connection.connectTimeout = connectTimeOutMillis.toInt()
                connection.readTimeout = responseTimeOutMillis.toInt()

                // The data is encoded as UTF-8 by toByteArray, and no Content-Type is set here, so
                // any content type must come from requestHeaders.
                if (data != null) {
                    val dataBytes = data.toByteArray()
                    val os = connection.outputStream
                    os.write(dataBytes)
                    os.close()
                }

                if (connection.responseCode == STATUS_SUCCESS) {
                    val httpResult =
                        connection.inputStream.bufferedReader().useLines { lines ->
                            val builder = StringBuilder()
                            lines.joinTo(builder, "\n")
                            builder.toString()
                        }

                    connection.disconnect()
                    Result.success(httpResult)
                } else if (connection.errorStream != null) {
                    val httpResult =
                        connection.errorStream.bufferedReader().useLines { lines ->
                            val builder = StringBuilder()
                            lines.joinTo(builder, "\n")
                            builder.toString()
                        }

                    connection.disconnect()
                    Result.failure(HttpClientException(connection.responseCode, httpResult))
                } else {
                    connection.disconnect()
                    Result.failure(
                        HttpClientException(
                            connection.responseCode,
                            connection.responseMessage ?: "Something went wrong!"
                        )
                    )
                }
            }
        } catch (e: IOException) {
            return Result.failure(
                HttpClientException.internal(e.localizedMessage ?: "Something went wrong!", e)
            )
        }
    }

    companion object {

        /**
         * Default connect timeout in milliseconds
         */
        private const val CONNECT_TIME_OUT_MILLIS = 10_000L

        /**
         * Default read timeout in milliseconds
         */
        private const val RESPONSE_TIME_OUT_MILLIS = 60_000L

        /**
         * executeFormPost and executeRequest compare against this; executePostMultipart uses its
         * successStatusCode parameter.
         */
        private const val STATUS_SUCCESS = 200

        /**
         * Multipart framing requires CRLF line endings, not a bare "\n".
         */
        private const val LINE = "\r\n"
    }
}
