/*
 * Holds one feedback submission with app and device details as mutable properties; toJSONObject
 * copies their current values into a new flat JSON object, so later changes to the properties do
 * not reach an object already returned.
 */
package com.sylevel.feedback.network.resources

import com.sylevel.feedback.db.SQLType
import org.json.JSONException
import org.json.JSONObject

class FeedbackItem : SQLType() {
    companion object {
        const val ROOT_ELEMENT_NAME = "feedback"
    }

    var feedbackText: String? = null
    var feedbackEmail: String? = null
    var feedbackRating: Float? = null
    var appName: String? = null
    var appVersionName: String? = null
    var appVersionCode: Long? = null
    var deviceModel: String? = null
    var deviceOs: String? = null
    var deviceOsVersion: String? = null
    var deviceSdk: String? = null
    var deviceDpi: Int? = null
    var deviceScreenWidth: Int? = null
    var deviceScreenHeight: Int? = null
    var deviceLocale: String? = null
    /**
     * Non-null with a default of 0, so unlike the nullable fields its key is always present in the
     * JSON, where it is written as deviceRoot.
     */
    var deviceRooted: Int = 0
    /**
     * Not written by toJSONObject.
     */
    var isSend: Boolean = false

    /**
     * Null properties are left out, because org.json's put drops the key for a null value; a NaN
     * or infinite feedbackRating makes put throw JSONException.
     */
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("feedbackEmail", feedbackEmail)
        json.put("feedbackRating", feedbackRating)
        json.put("feedbackText", feedbackText)
        json.put("appName", appName)
        json.put("appVersionName", appVersionName)
        json.put("appVersionCode", appVersionCode)
        json.put("deviceModel", deviceModel)
        json.put("deviceOs", deviceOs)
        json.put("deviceOsVersion", deviceOsVersion)
        json.put("deviceSdk", deviceSdk)
        json.put("deviceDpi", deviceDpi)
        json.put("deviceScreenWidth", deviceScreenWidth)
        json.put("deviceScreenHeight", deviceScreenHeight)
        json.put("deviceLocale", deviceLocale)
        json.put("deviceRoot", deviceRooted)
        return json
    }
}
