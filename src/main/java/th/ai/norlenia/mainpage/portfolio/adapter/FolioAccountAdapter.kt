/*
 * Lists portfolio account balances in a RecyclerView. The list is null until updateData supplies
 * one, which replaces it wholesale and redraws every row. Each row formats its money values with
 * grouping and two decimals. The unrealized value's colour comes from Helper using that value and
 * 0.
 */
package th.ai.norlenia.mainpage.portfolio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.market_anyware.ksec.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import th.ai.norlenia.ctrl.Helper
import th.ai.norlenia.ctrl.model.FolioAccountModel

class FolioAccountAdapter : RecyclerView.Adapter<FolioAccountAdapter.ViewHolder>() {
    private var folioAccountModelList : List<FolioAccountModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ks_portfolio_balance_item,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Before updateData is called, the adapter reports zero rows.
        folioAccountModelList?: return 0
        return folioAccountModelList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        folioAccountModelList?.let {
            viewHolder.bindData(folioAccountModelList!![position])
        }
    }

    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        fun bindData(model:FolioAccountModel){
            // For example, 1234567.5 is shown as "1,234,567.50" and 0 as "0.00".
            val decimalFormat = DecimalFormat("#,##0.00")

            itemView.findViewById<TextView>(R.id.netWorth).text = decimalFormat.format(model.stockMarketValue)
            itemView.findViewById<TextView>(R.id.investmentCostValue).text = decimalFormat.format(model.amount)
            // The percentage is appended in parentheses as it is, without the decimal format.
            itemView.findViewById<TextView>(R.id.unrealizedValue).text = decimalFormat.format(model.unRealizedPL) + "(" + model.unrealizedPL100 + ")"
            itemView.findViewById<TextView>(R.id.title).text = buildDisplayTitle(model.lastUpdateDateFormatted)
            itemView.findViewById<TextView>(R.id.unrealizedValue).setTextColor(
                Helper.bindColorNumber(itemView.context,model.unRealizedPL,0))

        }

        // The update date carries no year, so the current year is appended
        private fun buildDisplayTitle(date:String):String{
            // The date must match "dd/MM HH:mm:ss", or parse throws. The month is written as a
            // full name in the default locale.
            return "Market Value (as of ${SimpleDateFormat("dd MMMM").format(SimpleDateFormat("dd/MM HH:mm:ss").parse(date))} ${Calendar.getInstance().get(Calendar.YEAR)})"
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows, with no per-item diff.
     */
    fun updateData(list:List<FolioAccountModel>){
        folioAccountModelList = list
        notifyDataSetChanged()
    }
}
