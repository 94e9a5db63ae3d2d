/*
 * Declares a snapshot source whose fetch methods return nothing and instead push each result into
 * the matching Subject, so callers subscribe before they call a fetch method.
 */
package th.ai.norlenia.ks_snapshot.data

import io.reactivex.subjects.Subject
import th.ai.norlenia.ks_snapshot.data.model.KSSnapshotModel
import th.ai.norlenia.ks_snapshot.data.model.PortfolioSnapshotModel
import th.ai.norlenia.ks_snapshot.data.model.ShortBriefFileModel

interface SnapshotDataSource
{
    var portfolioDataListObservable: Subject<ArrayList<PortfolioSnapshotModel>>
    var ksDataListObservable: Subject<ArrayList<KSSnapshotModel>>
    var snapshotFileObservable: Subject<ShortBriefFileModel>

    fun getPortfolioDataList(cusCode: String)

    fun getKSDataList()

    fun getShortBriefFile(stockCode: String)
}
