/*
 * Shows KS snapshot rows in a RecyclerView and filters them by stock code. updateDataList keeps
 * the given list as the shown list and a copy as the full list. The Filter builds its matches from
 * that copy, and publishResults empties and refills the shown list in place before notifying. Each
 * row shows the code, the fair price and the bracketed rating coloured by rating, and a tap asks
 * the presenter for that stock's short-brief file.
 */
package th.ai.norlenia.ks_snapshot.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ai.market_anyware.ksec.R

import java.text.DecimalFormat
import java.util.Locale

import th.ai.norlenia.ctrl.util.MixPanelUtil
import th.ai.norlenia.ks_snapshot.data.model.KSSnapshotModel

class KSSnapShotAdapter(val presenter: KSSnapshotContract.Presenter) : RecyclerView.Adapter<KSSnapShotAdapter.ViewHolder>(), Filterable{

    /**
     * Shown rows. This is the same list object handed to updateDataList, so filtering changes that
     * caller's list too.
     */
    private var itemList : ArrayList<KSSnapshotModel>? = null
    /**
     * Unfiltered copy that every filter pass starts from; it is null until updateDataList runs.
     */
    private var fullItemList : ArrayList<KSSnapshotModel>? = null

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int) : KSSnapShotAdapter.ViewHolder {
        val inflater : View = LayoutInflater.from(p0.context).inflate(R.layout.ks_rows_ks_snapshot, p0, false)
        return ViewHolder(inflater, presenter)
    }

    override fun getItemCount() : Int {
        // Reports 0 until data has been set.
        return if (itemList == null) 0 else itemList?.size!!;
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        itemList?.let { p0.bindData(it.get(p1)) }
    }

    /**
     * Keeps the caller's list directly and snapshots a separate copy, so filtering never loses
     * entries from the full set.
     */
    fun updateDataList(itemList: ArrayList<KSSnapshotModel>) {
        this.itemList = itemList
        this.fullItemList = ArrayList(itemList)
    }

    class ViewHolder(itemView: View, val presenter: KSSnapshotContract.Presenter) : RecyclerView.ViewHolder(itemView) {

        fun bindData(itemModel: KSSnapshotModel) {

            val stockValue = itemView.findViewById<TextView>(R.id.stockValue)
            val targetPriceValue = itemView.findViewById<TextView>(R.id.targetPriceValue)
            val recommendValue = itemView.findViewById<TextView>(R.id.recommendValue)

            stockValue.text = buildStockValue(itemModel)
            targetPriceValue.text = buildTargetPriceValue(itemModel)
            recommendValue.text = buildRecommendValue(itemModel)
            recommendValue.setTextColor(ContextCompat.getColor(itemView.context,buildValuationColor(itemModel.rating)))

            // A tap loads the stock's short-brief file through the presenter and then logs the
            // click to Mixpanel under the "All KS Snapshot" label.
            itemView.setOnClickListener {
                presenter.loadShortBriefFile(itemModel.stockCode)

                //mix panel
                MixPanelUtil.getInstance().sendSnapshotClick(itemView.context,"All KS Snapshot",itemModel.stockCode)

            }

        }

        private fun buildStockValue(itemModel: KSSnapshotModel) : String {
            return itemModel.stockCode.toString();
        }

        private fun buildRecommendValue(itemModel: KSSnapshotModel) : String {
            // Requires a non-null rating; for example, "outperform" becomes "( OUTPERFORM )".
            return "( " + itemModel.rating!!.uppercase(Locale.getDefault()) + " )"
        }

        private fun buildTargetPriceValue(itemModel: KSSnapshotModel) : String {
            // Uses grouping and two fixed decimals; for example, 1234.5 becomes "1,234.50".
            return DecimalFormat("#,##0.00").format(itemModel.fairPrice)
        }

        /**
         * Matches the rating case-insensitively: OUTPERFORM is green, UNDERPERFORM is red and any
         * other non-null value is yellow.
         */
        private fun buildValuationColor(valuation: String?): Int {
            return when (valuation!!.uppercase(Locale.getDefault())) {
                "OUTPERFORM" -> R.color.green_data
                "UNDERPERFORM" -> R.color.red_data
                else -> R.color.yellow_data
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the main thread inside Android's Filter. A null or empty constraint yields
             * a copy of the whole list. Otherwise the text is lowercased and trimmed, and only
             * rows whose lowercased stockCode contains it are kept; for example, " ab " becomes
             * "ab" and keeps ABC and CAB.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                var filteredDataItem: ArrayList<KSSnapshotModel>? = ArrayList()
                filteredDataItem = when {
                    constraint == null || constraint.isEmpty() -> filteredDataItem?.apply {
                        addAll(fullItemList ?: arrayListOf())
                    }
                    else -> {
                        val filterPattern = constraint.toString().lowercase(Locale.getDefault()).trim()
                        fullItemList?.let { itemList ->
                            ArrayList(itemList.filter {
                                it.stockCode!!.lowercase(Locale.getDefault()).contains(filterPattern)
                            })
                        }
                    }
                }
                return FilterResults().apply {
                    // If fullItemList was null, the non-empty branch yields null, so this falls
                    // back to an empty list.
                    values = filteredDataItem ?: run {
                        ArrayList<KSSnapshotModel>().apply {
                            addAll(fullItemList ?: arrayListOf())
                        }
                    }

                }
            }

            /**
             * Runs on the main thread. It clears and refills the shown list instead of replacing
             * it, so if no data was ever set it only notifies.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                val currentList = itemList
                currentList?.clear()

                itemList?.apply {
                    addAll(results!!.values as ArrayList<KSSnapshotModel>)
                }

                notifyDataSetChanged()
            }

        }
    }
}
