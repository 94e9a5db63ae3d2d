/*
 * Feeds a RecyclerView with scan-indicator entries, binding each entry's name and the last price
 * of its stock and clearing the chart container of each bound row. It asks a load-more listener
 * for the next page when a particular position is bound, so the listener must be set before the
 * list scrolls that far.
 */
package th.ai.norlenia.ctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.model.ChartColorPatternModel;
import th.ai.norlenia.ctrl.model.StockForScanIndicatorModel;

public class ScanIndicatorRecyclerAdaptor extends RecyclerView.Adapter<ScanIndicatorRecyclerAdaptor.ViewHolder> {
    private String TAG = "ScanIndicatorRecyclerAdaptor";
    private Context context;
    private List<StockForScanIndicatorModel> panelModelList;
    private OnLoadMoreListener onLoadMoreListener;

    public ScanIndicatorRecyclerAdaptor(Context context, List<StockForScanIndicatorModel> panelModelList, ChartColorPatternModel chartColorPatternModel) {
        this.context = context;
        this.panelModelList = panelModelList;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView supplies layout params instead of those
        // on the layout's root.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panel_scan_indicator, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(panelModelList.get(position).getName());
        // Concatenating with "" turns the value getLastPrice returns into its string form.
        holder.lastPrice.setText(panelModelList.get(position).getStockModel().getLastPrice() + "");

        panelModelList.get(position).getStockPanelModelList();

        // Rows are recycled, so charts added for a previous entry are removed here.
        holder.chartListLayout.removeAllViews();
        // request the next page shortly before the end of the list is reached
        if (position == panelModelList.size() - 3) {
            onLoadMoreListener.OnLoadMore();
        }

    }

    @Override
    public int getItemCount() {
        return panelModelList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, lastPrice;
        LinearLayout chartListLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.title);
            this.lastPrice = itemView.findViewById(R.id.lastPrice);
            this.chartListLayout = itemView.findViewById(R.id.chartListLayout);
        }
    }

    public interface OnLoadMoreListener {
        void OnLoadMore();
    }
}
