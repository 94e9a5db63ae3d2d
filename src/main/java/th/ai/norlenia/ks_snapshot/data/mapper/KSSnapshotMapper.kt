package th.ai.norlenia.ks_snapshot.data.mapper

import org.json.JSONException
import org.json.JSONObject
import th.ai.norlenia._interface.Mapper
import th.ai.norlenia.ks_snapshot.data.model.KSSnapshotModel

class KSSnapshotMapper : Mapper<String, ArrayList<KSSnapshotModel>> {

    override fun transform(request: String): ArrayList<KSSnapshotModel> {
        val tmpList = arrayListOf<KSSnapshotModel>()

        try {
            val jsonObject = JSONObject(request)
            val data = jsonObject.getJSONObject("data")
            val shortbriefList = data.getJSONArray("shortbriefList")
            // A malformed entry stops the loop, but entries added before it are still returned.
            // When nothing was read (an error reply without data or shortbriefList), the error is
            // thrown on, so the repository passes an empty list without caching it.
            for (i in 0 until shortbriefList.length()) {
                val data = shortbriefList.getJSONObject(i)
                // Absent fields fall back to "-". A missing or non-numeric fairPrice becomes 0.0,
                // so the entry is kept.
                val stockCode = data.optString("stockCode", "-")
                val updateDate = data.optString("updateDate", "-")
                val rating = data.optString("rating", "-")
                val fairPrice = data.optDouble("fairPrice", 0.0)
                tmpList.add(KSSnapshotModel(stockCode, updateDate, rating,  fairPrice))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            if (tmpList.isEmpty()) throw e
        }

        return tmpList
    }
}
