/*
 * Lists manual entries in a RecyclerView using data binding, with one ManualListItemViewModel per
 * row. A tap on a row reads the type of the view model currently bound to it. A "web" type opens
 * the link in the in-app web view, a "pdf" type opens it in PDFViewer, and any other type shows
 * the type and link in a toast.
 */
package th.ai.norlenia.ctrl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.KsRowManuallistItemBinding;

import java.util.List;

import th.ai.norlenia.ctrl.service_model.ManualListItemViewModel;
import th.ai.norlenia.mainpage.more.PDFViewer;
import th.ai.norlenia.mainpage.share.WebViewActivity;

public class ManualListAdapter extends RecyclerView.Adapter<ManualListAdapter.ViewHolder> {


    private Context context;
    private List<ManualListItemViewModel> listItemViewModels;
    /**
     * Holds the binding of the most recently created row only; each ViewHolder keeps its own
     * binding, and clicks use that one.
     */
    protected KsRowManuallistItemBinding binding;

    /* Adapterから呼び出される際のViewHolder */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public KsRowManuallistItemBinding binding;

        public ViewHolder(KsRowManuallistItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Matching is case-insensitive, so "PDF" or "Web" also work, and getType must not be
            // null. Because the view model is read at click time, a recycled holder acts on
            // whichever item was bound last.
            switch (binding.getViewModel().getType().toLowerCase()) {
                case "web" : openWebView(binding.getViewModel().getTitle(), binding.getViewModel().getLink());
                    break;
                case "pdf" : openPDF(binding.getViewModel().getTitle(), binding.getViewModel().getLink());
                    break;
                default:
                    Toast.makeText(context, binding.getViewModel().getType() + "\n" + binding.getViewModel().getLink(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    /**
     * このAdapterを呼び出す際に呼ばれるメソッド
     */
    public ManualListAdapter(Context context, List<ManualListItemViewModel> listItemViewModels){
        this.context = context;
        this.listItemViewModels = listItemViewModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Created with attachToRoot false, since RecyclerView attaches the row itself.
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.ks_row_manuallist_item,
                parent,
                false);
        ViewHolder vh = new ViewHolder(binding);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ManualListItemViewModel item = listItemViewModels.get(position);
        // Binding the view model is all that each position needs; the click handler reads it back
        // from the binding.
        holder.binding.setViewModel(item);

    }

    @Override
    public int getItemCount() {
        return this.listItemViewModels.size();
    }

    private void openWebView(String title, String link) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The extra keys "URL" and "TITLE" must match what WebViewActivity reads.
        intent.putExtra("URL", link);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    private void openPDF(String title, String link) {
        PDFViewer.startActivity(context, title, link);
    }

}
