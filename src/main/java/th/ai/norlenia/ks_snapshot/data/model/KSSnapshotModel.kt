/*
 * Holds one snapshot row's stock code, update date, rating and fair price, as filled in by a
 * mapper.
 */
package th.ai.norlenia.ks_snapshot.data.model

data class KSSnapshotModel (
        var stockCode: String,
        var updateDate: String,
        var rating: String,
        var fairPrice: Double) {

    override fun toString(): String {
        return "KSSnapshotModel(stockCode=$stockCode, updateDate=$updateDate, rating=$rating, fairPrice=$fairPrice)"
    }
}
