/*
 * Holds one log entry as nullable mutable properties and builds a flat JSON object from them
 * through toJSONObject, which reads the properties when called, so they must be set first.
 */
package com.sylevel.feedback.network.resources

import com.sylevel.feedback.db.SQLType
import org.json.JSONException
import org.json.JSONObject

class AppLogItem : SQLType() {
    companion object {
        const val ROOT_ELEMENT_NAME = "log"
    }

    var appVersionName: String? = null
    var appVersionCode: Long? = null
    var installationUUID: String? = null
    var deviceModel: String? = null
    var dateTime: String? = null
    var systemTimeMillis: Long? = null
    var messageType: Int? = null
    var message: String? = null
    var appData: String? = null
    var phoneNumber: String?= null
    /**
     * Not written by toJSONObject, so it never appears in the JSON.
     */
    var isSend: Boolean = false

    /**
     * A null property leaves its key out of the result, since org.json's put removes the key for a
     * null value; installationUUID is written under the key installationUuid.
     */
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("appVersionName", appVersionName)
        json.put("appVersionCode", appVersionCode)
        json.put("installationUuid", installationUUID)
        json.put("deviceModel", deviceModel)
        json.put("dateTime", dateTime)
        json.put("systemTimeMillis", systemTimeMillis)
        json.put("messageType", messageType)
        json.put("message", message)
        json.put("appData", appData)
        json.put("phoneNumber", phoneNumber)
        return json
    }
}
