/*
 * Parses a JSON reply into portfolio snapshot rows, one for each entry of data.shortbriefList.
 * Each row holds stock code, update date, rating and fair price, plus three text sections gathered
 * from that entry's contents array. Missing scalar fields fall back to "-" or 0.0. Any
 * JSONException ends parsing and is not thrown on: rows built before it are returned, so a reply
 * that fails at once gives an empty list.
 */
package th.ai.norlenia.ks_snapshot.data.mapper

import org.json.JSONException
import org.json.JSONObject
import th.ai.norlenia._interface.Mapper
import th.ai.norlenia.ks_snapshot.data.model.PortfolioSnapshotModel

class PortfolioSnapshotMapper : Mapper<String, ArrayList<PortfolioSnapshotModel>> {

    override fun transform(data: String): ArrayList<PortfolioSnapshotModel> {

        val tmpList = arrayListOf<PortfolioSnapshotModel>()

        try {
            val jsonObject = JSONObject(data)
            val data = jsonObject.getJSONObject("data")
            val shortbriefList = data.getJSONArray("shortbriefList")
            // An entry without a contents array, or a content item without a seq or content key,
            // throws and ends the loop before that row is added.
            for (i in 0 until shortbriefList.length()) {
                val data = shortbriefList.getJSONObject(i)
                val stockCode = data.optString("stockCode", "-")
                val updateDate = data.optString("updateDate", "-")
                val rating = data.optString("rating", "-")
                val fairPrice = data.optDouble("fairPrice", 0.0)

                // Each section starts as two spaces, so an entry with no matching contents still
                // yields "  " rather than an empty string.
                var content1 = "  "
                var content2 = "  "
                var content3 = "  "

                // Get contents
                val contents = data.getJSONArray("contents")
                if (contents.length() > 0) {
                    for (j in 0 until contents.length()) {
                        val content = contents.getJSONObject(j)
                        // Text with the same seq is appended in array order with no separator: seq
                        // "1" with "A" and then "B" gives "  AB". Any other seq value is dropped.
                        val seq = content.getString("seq")
                        if (seq == "1") {
                            content1 += content.getString("content")
                        } else if(seq == "2") {
                            content2 += content.getString("content")
                        } else if(seq == "3") {
                            content3 += content.getString("content")
                        }
                    }
                }

                tmpList.add(PortfolioSnapshotModel(stockCode, updateDate, rating, fairPrice, content1, content2, content3))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return tmpList
    }
}
