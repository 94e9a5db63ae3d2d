/*
 * Fetches a portfolio snapshot list for each customer code, one shared KS snapshot list, and a
 * short brief file for each stock code. It keeps each success in memory and pushes it through a
 * PublishSubject. A cache hit is emitted at once on the calling thread. A miss calls SnapshotAEP
 * on the io scheduler, maps the string body with the injected Mapper, and delivers the result on
 * the Android main thread. PublishSubject does not replay, so subscribers must be attached before
 * the get call. List failures arrive as empty lists, while file failures end the current file
 * subject.
 */
package th.ai.norlenia.ks_snapshot.data

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import th.ai.norlenia._interface.Mapper
import th.ai.norlenia.ks_snapshot.data.model.KSSnapshotModel
import th.ai.norlenia.ks_snapshot.data.model.PortfolioSnapshotModel
import th.ai.norlenia.ks_snapshot.data.model.ShortBriefFileModel
import th.ai.norlenia.ks_snapshot.data.remote.SnapshotAEP

class SnapshotRepository(
        val service: SnapshotAEP,
        private val mapper: Mapper<String, ArrayList<PortfolioSnapshotModel>>,
        private val ksMapper: Mapper<String, ArrayList<KSSnapshotModel>>,
        private val fileMapper: Mapper<String, ShortBriefFileModel?>) : SnapshotDataSource
{
    /**
     * initialize the observable
     * */
    override var portfolioDataListObservable: Subject<ArrayList<PortfolioSnapshotModel>> = PublishSubject.create()
    override var ksDataListObservable: Subject<ArrayList<KSSnapshotModel>> = PublishSubject.create()
    override var snapshotFileObservable: Subject<ShortBriefFileModel> = PublishSubject.create()

    // Set only on a successful KS fetch, and an empty list still counts as cached; a failed fetch
    // leaves it false so the next call retries.
    private var isKSCached : Boolean=false

    /**
     * Cache for existing portfolio snapshot data
     *
     * key : account
     * value : list of portfolio snapshot item
     * */
    private var portfolioItemListMap: HashMap<String, ArrayList<PortfolioSnapshotModel>> = HashMap()

    private var ksItemList: ArrayList<KSSnapshotModel> = arrayListOf()

    /**
     * SnapshotFileList
     * key : stockCode
     * value : snapshot file of the stock
     * */
    private var snapshotFileList: HashMap<String, ShortBriefFileModel> = HashMap()

    override fun getPortfolioDataList(cusCode: String)
    {
        if(this.isCachedPortData(cusCode))
        {
            // For example, two calls with "A": the first fetches and stores the list under "A",
            // and the second emits that same list with no request.
            portfolioDataListObservable.onNext(portfolioItemListMap[cusCode]!!)
        }
        else
        {
            // Two calls for the same uncached cusCode each start a request, and the later result
            // to arrive replaces the map entry.
            service.getShortBriefListByCustomer(cusCode)
                    .map{ mapper.transform(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Only successes are stored, so after a failure the next call for this
                        // cusCode goes to the network again.
                        portfolioItemListMap[cusCode]=it
                        portfolioDataListObservable.onNext(it)
                    },{
                        // An error is passed on as an empty list, not onError, so the subject stays
                        // open for later portfolio results.
                        portfolioDataListObservable.onNext(arrayListOf())
                    })
        }
    }

    private fun isCachedPortData(cusCode: String):Boolean
    {
        return portfolioItemListMap.containsKey(cusCode)
    }

    override fun getKSDataList()
    {
        if(isKSCached)
        {
            ksDataListObservable.onNext(ksItemList)
        }
        else
        {
            service.getShortBriefList()
                    .map{ksMapper.transform(it)}
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        ksItemList = it
                        isKSCached=true
                        ksDataListObservable.onNext(it)
                    },{
                        // isKSCached stays false here, so the next getKSDataList call fetches
                        // again.
                        ksDataListObservable.onNext(arrayListOf())
                    })

        }
    }

    override fun getShortBriefFile(stockCode: String)
    {
        if(isCachedSnapshotFile(stockCode))
        {
            Log.e("TAG","isCachedSnapshotFile"+stockCode)
            // The !! holds because only the non-null success branch writes to snapshotFileList.
            snapshotFileObservable.onNext(snapshotFileList[stockCode]!!)
        }
        else
        {
            service.getShortBriefFile(stockCode)
                    .map{fileMapper.transform(it)}
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if(it==null)
                        {
                            failFile(Throwable("parsing error"))
                        }
                        else
                        {
                            snapshotFileList[stockCode]=it
                            snapshotFileObservable.onNext(it)
                        }
                    },{
                        // Errors from the request or from fileMapper go to failFile and nothing is
                        // cached, so a later call for this stockCode fetches again.
                        failFile(it)
                    })
        }
    }

    /**
     * A fresh subject is put in place before the error ends the old one, so subscribers can
     * subscribe again for later files.
     * */
    private fun failFile(e: Throwable)
    {
        val failed = snapshotFileObservable
        // Holders of the old reference keep it, so they must read snapshotFileObservable again to
        // get later files.
        snapshotFileObservable = PublishSubject.create()
        failed.onError(e)
    }

    private fun isCachedSnapshotFile(stockCode: String):Boolean
    {
        return snapshotFileList.containsKey(stockCode)
    }
}
