/*
 * request serialises only each item's config code and version, posts the body to the given host,
 * and maps the answer into a CheckUpdateConfigResponse.
 */
package app.config.update.check

import app.nearx.net.HttpClient
import app.nearx.net.HttpRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Posts the update check to the config server as JSON
 * `{"conditions_dimen": n, "item_list": [{"config_code", "version"}]}` and reads its answer
 * `{"error_code", "product_max_version", "item_list": [{"config_code", "type", "version",
 * "download_under_wifi", "url", "sign"}]}`. A transport failure throws.
 */
class CheckUpdateRequest(private val httpClient: HttpClient, private val timeoutMs: Int = 30_000) {
    /**
     * host must be non-null; a null host throws NullPointerException before anything is sent.
     */
    fun request(host: String?, items: List<CheckUpdateConfigItem>, conditionsDimen: Int): CheckUpdateConfigResponse {
        val body = JSONObject().put("conditions_dimen", conditionsDimen).put("item_list", JSONArray().apply {
            items.forEach { put(JSONObject().put("config_code", it.config_code).put("version", it.version)) }
        })
        val response = httpClient.execute(HttpRequest(host!!, body.toString().toByteArray(), timeoutMs))
        // Any status other than 200 throws rather than returning an error response.
        if (response.code != 200) throw IOException("check update failed, HTTP ${response.code}")
        // A body that is not JSON, or that lacks error_code, throws JSONException here or at
        // getInt.
        val json = JSONObject(String(response.body))
        // A missing item list gives an empty list, not an error.
        val list = json.optJSONArray("item_list") ?: JSONArray()
        return CheckUpdateConfigResponse(
            json.getInt("error_code"),
            (0 until list.length()).map { list.getJSONObject(it) }.map {
                // Missing item fields default through optString and optInt to empty strings and
                // zero.
                UpdateConfigItem(
                    it.optString("config_code"), it.optInt("type"), it.optInt("version"),
                    it.optInt("download_under_wifi"), it.optString("url"), it.optString("sign")
                )
            },
            if (json.has("product_max_version")) json.getLong("product_max_version") else null
        )
    }
}
