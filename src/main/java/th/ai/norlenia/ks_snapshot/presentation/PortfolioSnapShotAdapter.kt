/*
 * Lists portfolio snapshot rows: updateData swaps in a new list and redraws everything. Each row
 * shows a security's code, formatted fair price, colored rating, date and three bulleted notes.
 * Tapping a row asks the presenter for that security's brief file and sends a click event to the
 * analytics helper, so the presenter must have run init for the resulting file to be handled.
 */
package th.ai.norlenia.ks_snapshot.presentation

import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ai.market_anyware.ksec.R

import java.text.DecimalFormat

import th.ai.norlenia.ctrl.util.MixPanelUtil
import th.ai.norlenia.ks_snapshot.data.model.PortfolioSnapshotModel

class PortfolioSnapShotAdapter(
    val presenter: KSSnapshotContract.Presenter
): RecyclerView.Adapter<PortfolioSnapShotAdapter.ViewHolder>() {

    /**
     * Null until the first updateData call; the adapter keeps the caller's list, not a copy.
     */
    private var itemList: ArrayList<PortfolioSnapshotModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.ks_rows_portfolio_snapshot, parent, false)
        return ViewHolder(itemView, presenter)
    }

    override fun getItemCount(): Int {
        // An absent list counts as no rows, for example before data arrives.
        return if (itemList == null) { 0 } else { itemList!!.size }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        itemList?.let {holder.bindData(it[position])}
    }

    fun updateData(itemList: ArrayList<PortfolioSnapshotModel>){
        this.itemList = itemList
        // Invalidates every row, since no diff is computed.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View, val presenter: KSSnapshotContract.Presenter): RecyclerView.ViewHolder(itemView){
        fun bindData(item: PortfolioSnapshotModel){
            // Views are looked up on every bind rather than cached in the holder.
            val securityName = itemView.findViewById<TextView>(R.id.securityName)
            val targetPrice = itemView.findViewById<TextView>(R.id.targetPriceValue)
            val ksValuation = itemView.findViewById<TextView>(R.id.ksValuationValue)
            val date = itemView.findViewById<TextView>(R.id.date)
            val content1 = itemView.findViewById<TextView>(R.id.content1)
            val content2 = itemView.findViewById<TextView>(R.id.content2)
            val content3 = itemView.findViewById<TextView>(R.id.content3)

            val content1SpannableString = SpannableString(item.content1)
            val content2SpannableString = SpannableString(item.content2)
            val content3SpannableString = SpannableString(item.content3)

            // Each note gets a bullet across its full text, with a 2-pixel gap between the bullet
            // and the text.
            content1SpannableString.setSpan(BulletSpan(2), 0, item.content1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content2SpannableString.setSpan(BulletSpan(2), 0, item.content2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content3SpannableString.setSpan(BulletSpan(2), 0, item.content3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            securityName.text = item.stockCode
            targetPrice.text = buildPriceFormat(item.fairPrice)
            ksValuation.text = item.rating
            // The rating string picks the color resource, which is resolved against the row's
            // context.
            ksValuation.setTextColor(itemView.context.let { ContextCompat.getColor(it, buildValuationColor(item.rating)) })
            date.text = item.updateDate

            content1.text = content1SpannableString
            content2.text = content2SpannableString
            content3.text = content3SpannableString

            itemView.setOnClickListener {
                presenter.loadShortBriefFile(item.stockCode)
                MixPanelUtil.getInstance().sendSnapshotClick(itemView.context,
                    "Portfolio Snapshot",
                    item.stockCode
                )
            }
        }

        /**
         * -1.0 marks a missing price and prints as a dash; any other value gets two decimals with
         * grouping, so 1234.5 becomes 1,234.50 in an English default locale.
         */
        private fun buildPriceFormat(price: Double): String{
            val decimalFormat = DecimalFormat("#,##0.00")
            return if(price == -1.0){
                "-"
            }else{
                decimalFormat.format(price)
            }
        }

        /**
         * Matching is exact and case-sensitive, so any other value, including lowercase outperform
         * or an empty rating, falls through to yellow.
         */
        private fun buildValuationColor(valuation: String): Int{
            return when {
                valuation == "OUTPERFORM" -> {
                    R.color.green_data
                }
                valuation == "UNDERPERFORM" -> {
                    R.color.red_data
                }
                else -> {
                    R.color.yellow_data
                }
            }
        }
    }



}
