/*
 * Shows a list of SubMyBenefitDetailModel rows in a RecyclerView and picks one of three data-bound
 * row layouts for each item from its refType. getItemViewType maps "D" and "S" to their own
 * layouts and every other refType to a third, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills the label and value text. When the layout has a header wrapper, it also
 * shows a section header, but only where refType differs from the row above. The header title and
 * marker image come from refType "7" or "8". A click handler reads a MyBenefitModel from the
 * clicked view's tag and opens MyBenefitDetailActivity with it serialized as JSON.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.List;

public class MyBenefitDetailRecyclerAdapter extends RecyclerView.Adapter<MyBenefitDetailRecyclerAdapter.ViewHolder> implements  View.OnClickListener {

    private Context context;
    private List<SubMyBenefitDetailModel> subMyBenefitDetailModels;

    final int ViewType_D = 0;
    final int ViewType_S = 5;
    final int ViewType_78 = 78;

    /**
     * Holds the most recently inflated binding and is overwritten on every onCreateViewHolder
     * call. Each ViewHolder keeps its own reference, so binding code reads the holder's binding,
     * not this field.
     */
    protected ViewDataBinding binding;

    public MyBenefitDetailRecyclerAdapter(Context context, List<SubMyBenefitDetailModel> subMyBenefitDetailModelList) {
        this.context = context;
        this.subMyBenefitDetailModels = subMyBenefitDetailModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType only takes the three values that getItemViewType returns, so exactly one case
        // inflates a layout.
        switch (viewType) {
            case ViewType_D :
                binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.ks_rows_my_benefit_detail_type_d, parent, false);
                break;
            case ViewType_S :
                binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.ks_rows_my_benefit_detail_type_s, parent, false);
                break;
            case ViewType_78 :
                binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.ks_rows_my_benefit_detail_type_78, parent, false);
                break;
        }
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only layouts that contain R.id.headerWrapper get header handling; the others go straight
        // to label and value.
        if(holder.getBinding().getRoot().findViewById(R.id.headerWrapper) != null) {
            initHeaderDisplay(holder.getBinding().getRoot() , position);
        }

        // Each of the three layouts needs R.id.label and R.id.value views, since setText is called
        // on them with no null check.
        TextView label = (TextView) holder.getBinding().getRoot().findViewById(R.id.label);
        TextView value = (TextView) holder.getBinding().getRoot().findViewById(R.id.value);

        label.setText(subMyBenefitDetailModels.get(position).getLabel());
        value.setText(subMyBenefitDetailModels.get(position).getValues());
    }

    private void initHeaderDisplay(View view, int position)
    {

        RelativeLayout headerWrapperLayout = (RelativeLayout) view.findViewById(R.id.headerWrapper);
        TextView header = (TextView) view.findViewById(R.id.header);
        ImageView headerPoint = (ImageView) view.findViewById(R.id.headerPoint);

        // A row hides its header when its refType equals the refType of the row just above it, so
        // only the first row of each run of equal refTypes shows one. Example: refTypes "7", "7",
        // "8" give visible, gone, visible. Position 0 always shows the header, which also keeps
        // position - 1 from going below zero.
        if((position != 0) &&  subMyBenefitDetailModels.get(position).getRefType().equals(subMyBenefitDetailModels.get(position - 1).getRefType())) {
            headerWrapperLayout.setVisibility(View.GONE);
        }
        else {
            headerWrapperLayout.setVisibility(View.VISIBLE);
            // A layout that has a wrapper but no header text view stops here, after its wrapper
            // has been made visible.
            if (header == null) return;
            header.setText(buildHeaderFromRefType(subMyBenefitDetailModels.get(position).getRefType()));
            headerPoint.setImageResource(getheaderPointFromRefType(subMyBenefitDetailModels.get(position).getRefType()));
        }
    }

    /**
     * Maps refType "7" and "8" to fixed titles; any other refType gets an empty title.
     */
    private String buildHeaderFromRefType(String refType)
    {

        if(refType.equals("7"))
        {
            return "Cash Balance";
        }
        else if(refType.equals("8"))
        {
            return "Cash Account";
        }
        return "";
    }

    /**
     * Returns 0 for any refType other than "7" and "8", and setImageResource(0) leaves the marker
     * image empty.
     */
    private int getheaderPointFromRefType(String refType)
    {

        if(refType.equals("7"))
        {
            return R.drawable.header_point_cash_balance;
        }
        else if(refType.equals("8"))
        {
            return R.drawable.header_point_cash_account;
        }
        return 0;
    }
    @Override
    public int getItemCount() {
        return subMyBenefitDetailModels.size();
    }

    /**
     * The tag must hold a MyBenefitModel. Gson serializes it to a JSON string, which is passed to
     * MyBenefitDetailActivity under the extra key "myBenefitModel".
     */
    @Override
    public void onClick(View v) {

        MyBenefitModel model = (MyBenefitModel) v.getTag();

        Intent intent = new Intent(context, MyBenefitDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("myBenefitModel", new Gson().toJson(model));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ViewDataBinding binding;

        public ViewHolder(ViewDataBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        public ViewDataBinding getBinding() {
            return binding;
        }

    }

    /**
     * The comparison is exact and case-sensitive. "D" and "S" get their own layouts, and anything
     * else, including "7" and "8", uses the ViewType_78 layout.
     */
    @Override
    public int getItemViewType(int position) {

        if(subMyBenefitDetailModels.get(position).getRefType().equals("D")) {
            return ViewType_D;
        } else if (subMyBenefitDetailModels.get(position).getRefType().equals("S")) {
            return ViewType_S;
        }
        else {
            return ViewType_78;
        }

    }
}
