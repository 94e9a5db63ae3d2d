/*
 * Holds one portfolio snapshot row: the snapshot fields plus three text sections, each built by
 * the mapper from contents entries with seq 1, 2 or 3.
 */
package th.ai.norlenia.ks_snapshot.data.model

data class PortfolioSnapshotModel (
        var stockCode: String,
        var updateDate: String,
        var rating: String,
        var fairPrice: Double,
        var content1: String,
        var content2: String,
        var content3: String) {

    override fun toString(): String {
        return "PortfolioSnapshotModel(stockCode=$stockCode, updateDate=$updateDate, rating=$rating, fairPrice=$fairPrice, content1=$content1, content2=$content2, content3=$content3)"
    }
}
