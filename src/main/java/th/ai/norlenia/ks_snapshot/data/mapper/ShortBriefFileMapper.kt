/*
 * Reads the filename and data strings from a JSON reply's data object into a ShortBriefFileModel,
 * and returns null when the reply is malformed or either key is missing.
 */
package th.ai.norlenia.ks_snapshot.data.mapper

import org.json.JSONException
import org.json.JSONObject
import th.ai.norlenia._interface.Mapper
import th.ai.norlenia.ks_snapshot.data.model.ShortBriefFileModel

class ShortBriefFileMapper : Mapper<String, ShortBriefFileModel?> {
    override fun transform(request: String): ShortBriefFileModel? {
       var result: ShortBriefFileModel? = null

        try {
            val jsonObject = JSONObject(request)
            val data = jsonObject.getJSONObject("data")
            val fileName = data.getString("filename")
            // The file body is the inner data string, stored exactly as received.
            val fileBinary = data.getString("data")
            result = ShortBriefFileModel(fileName, fileBinary)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result
    }
}
