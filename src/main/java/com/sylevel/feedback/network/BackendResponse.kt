/*
 * Parses a backend reply holding an int "status" and an object "data", and reports whether the
 * status equals 200; each upload worker uses it to decide whether its work is done.
 */
package com.sylevel.feedback.network

import org.json.JSONException
import org.json.JSONObject

/**
 * Backend response made of a 'status' code and a 'data' object.
 */
class BackendResponse(status: Int, data: JSONObject) {

    var status: Int? = status
        private set
    var data: JSONObject? = data
        private set

    fun isSuccess(): Boolean {
        return status != null && status == STATUS_SUCCESS
    }

    companion object {
        const val STATUS_SUCCESS = 200

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJSON(jsonString: String): BackendResponse {
            val jsonObj = JSONObject(jsonString)
            // getInt and getJSONObject throw JSONException when a key is missing or has the wrong
            // type, so a body without both fields never yields an instance.
            val status = jsonObj.getInt("status")
            val data = jsonObj.getJSONObject("data")
            return BackendResponse(status, data)
        }
    }
}
