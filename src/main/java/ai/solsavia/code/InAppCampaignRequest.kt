/*
 * Sends an in-app campaign event to the server and turns the reply into an InAppDetailEntity.
 * postCampaignEvent wraps one event in an "events" array inside the base request fields, gzips the
 * JSON body and posts it to the host's /iam/nc endpoint with the campaign ids as the id query
 * parameter. parseResponse then decodes the reply. Through postCampaignEvent, any failure,
 * including malformed reply JSON, is printed and gives a null result instead of an exception.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.RequestBuilder
import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.Gzip
import ai.solsavia.common.utils.http.BaseRequest
import ai.solsavia.common.utils.http.HttpResponse
import org.json.JSONArray
import org.json.JSONObject

internal object InAppCampaignRequest {

    val client = Client()

    internal class Client {

        fun postCampaignEvent(campaignIds: String, data: JSONObject?): InAppDetailEntity? {
            var result:InAppDetailEntity?=null;

            try {
                val dataArray = JSONArray()
                dataArray.put(data)

                val body = RequestBuilder.buildBaseRequestFields()
                body.put("events",dataArray)

                val url = "${SDKConfiguration.getHost()}/iam/nc?id=$campaignIds"
                val httpResult = BaseRequest.postWithException(url, RequestBuilder.headers, Gzip.inGzip(body.toString().toByteArray()))
                result = parseResponse(httpResult)

            }catch (t: Throwable){
                t.printStackTrace()
            }

            return result
        }

        fun parseResponse(response: HttpResponse?): InAppDetailEntity? {
            if (response == null){
                logW("InApp request server handleResponse error: response is empty")
                return null
            }

            var result:InAppDetailEntity? =null
            // Only status 200 is parsed; any other code is logged and null is returned.
            if (response.code != 200) {
                logW("InApp request server handleResponse error: ${response.code}" )
            }else  {
                logW("InApp request nc server success")
                // A 200 reply with no body returns null before any decoding.
                response.getResponse()?:return null
                // The body may arrive gzipped or plain, so it is checked first; String(bytes) then
                // uses the default charset, which is UTF-8 on Android.
                val strResult = if(Gzip.isGzip(response.getResponse()!!)){
                    String(Gzip.unGzip(response.getResponse()!!)!!)
                }else{
                    String(response.getResponse()!!)
                }
                val jsonObject = JSONObject(strResult)
                // The opt getters give defaults for missing keys: 0 for the numbers, an empty
                // string for base and html, and null for anim, which leaves aIn and aOut null.
                val anim = jsonObject.optJSONObject("anim")
                val aIn = anim?.optInt("in")
                val aOut = anim?.optInt("out")
                val id = jsonObject.optLong("id")
                val type = jsonObject.optInt("type")
                val base = jsonObject.optString("base")
                val html = jsonObject.optString("html")
                val delay = jsonObject.optInt("delay")

                val aInType = toAnimationType(aIn)
                val aOutType = toAnimationType(aOut)
                val animation = InAppDetailEntity.Animation(aInType,aOutType)

                val journeyId = jsonObject.optLong("journey_id")
                val journeySubId = jsonObject.optLong("journey_sub_id")
                val triggerId = jsonObject.optLong("trigger_id")

                result = InAppDetailEntity(
                    id,
                    type,
                    base,
                    html,
                    delay,
                    animation,
                    journeyId,
                    journeySubId,
                    triggerId
                )
                if (result.type == 0) {
                    // type 为 0 时读取 pos 和 margin
                    result.displayCount = jsonObject.optInt("pos");
                    result.retryCount = jsonObject.optInt("margin");
                }
            }

            return result
        }

        // Server codes 0 to 5 map to transitions, and null or any other value falls back to NONE;
        // for example in = 3 gives SLIDE_LEFT, in = 9 gives NONE, and a reply without anim gives
        // NONE both ways.
        private fun toAnimationType(type: Int?): TransitionType {
            return when(type){
                0 -> TransitionType.NONE
                1 -> TransitionType.SLIDE_UP
                2 -> TransitionType.SLIDE_DOWN
                3 -> TransitionType.SLIDE_LEFT
                4 -> TransitionType.SLIDE_RIGHT
                5 -> TransitionType.FADE_IN_OUT
                else -> TransitionType.NONE
            }
        }
    }



}
