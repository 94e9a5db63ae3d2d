/*
 * Renders each month group as one row, whose wrapper is filled with one inflated day row per
 * benefit. For each group it sets the month label, hides that label on the first row, and rebuilds
 * the wrapper from scratch. lastDay is shared across one build, so consecutive benefits on the
 * same day show the date block only once. Tapping a day row turns its MyBenefitModel into JSON and
 * starts MyBenefitDetailActivity with it.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.KsRowsMyBenefitCalendarBinding;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyBenefitCalendarRecyclerAdapter extends RecyclerView.Adapter<MyBenefitCalendarRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<MyBenefitGroupModel> myBenefitGroupModels;
    private LayoutInflater inflater;

    /**
     * Points at the last inflated row; binding always goes through the holder's own binding
     * instead.
     */
    protected KsRowsMyBenefitCalendarBinding binding;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public class ViewHolder extends RecyclerView.ViewHolder {

        private KsRowsMyBenefitCalendarBinding binding;

        public ViewHolder(KsRowsMyBenefitCalendarBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public KsRowsMyBenefitCalendarBinding getBinding() {
            return binding;
        }
    }

    public MyBenefitCalendarRecyclerAdapter(Context context, List<MyBenefitGroupModel> myBenefitGroupModels) {
        super();
        this.context = context;
        this.myBenefitGroupModels = myBenefitGroupModels;
        // This inflater, taken from the constructor's context, builds the day rows; the month rows
        // are inflated from the parent's context.
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()), R.layout.ks_rows_my_benefit_calendar,
                        parent, false);

        ViewHolder viewHolder = new ViewHolder(binding);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyBenefitCalendarRecyclerAdapter.ViewHolder holder, int position) {
        MyBenefitGroupModel model = myBenefitGroupModels.get(position);
        holder.getBinding().displayDate.setText(model.getMonthYearFormatted());
        // Row 0's label is GONE because the fragment's top header shows that month, and the
        // fragment skips position 0 when it animates labels.
        if (position == 0) {
            holder.getBinding().displayDate.setVisibility(View.GONE);
        } else {
            holder.getBinding().displayDate.setVisibility(View.VISIBLE);
        }
        buildDateRow(holder, myBenefitGroupModels.get(position).getMyBenefits());
    }

    /**
     * The day of the previous benefit in the group being built; 0 means none yet, so a real day is
     * expected never to be 0.
     */
    private int lastDay = 0;
    private void buildDateRow(MyBenefitCalendarRecyclerAdapter.ViewHolder holder, List<MyBenefitModel> myBenefitModels) {
        // Reset for each group so a day match never carries over from another month.
        // removeAllViews clears the day rows left in a recycled holder.
        lastDay = 0;
        holder.getBinding().wraper.removeAllViews();
        for(int i=0; i<myBenefitModels.size(); i++) {
            holder.getBinding().wraper.addView(createMyBenefitDateRow(myBenefitModels.get(i)));
        }
    }

    private View createMyBenefitDateRow(MyBenefitModel myBenefitModel) {
        // Inflated with a null root; the wrapper supplies the layout params when the view is
        // added.
        final View view = inflater.inflate(R.layout.ks_rows_day_my_benefit_calendar, null);
        TextView textView1 = view.findViewById(R.id.textView1);
        TextView textView2 = view.findViewById(R.id.textView2);
        TextView textView3 = view.findViewById(R.id.textView3);
        TextView textView4 = view.findViewById(R.id.textView4);
        TextView day = view.findViewById(R.id.day);
        TextView dayOfWeek = view.findViewById(R.id.dayOfWeek);
        TextView signType = view.findViewById(R.id.signType);
        RelativeLayout dateWrapper = view.findViewById(R.id.dateWrapper);
        RelativeLayout marginTopLayout = view.findViewById(R.id.marginTopLayout);
        RelativeLayout detailWrapper = view.findViewById(R.id.detailWrapper);

        textView1.setText(myBenefitModel.getShareCode());
        textView2.setText(myBenefitModel.getDesc());
        textView3.setText(myBenefitModel.getValues());
        textView4.setText(myBenefitModel.getUnit());
        // Concatenation turns the numeric day into text, for example 7 becomes "7".
        day.setText(""+myBenefitModel.getDay());
        dayOfWeek.setText(myBenefitModel.getDayOfWeekName().toUpperCase());
        signType.setText(myBenefitModel.getSignType());

        checkIsAlreadyPass(detailWrapper, myBenefitModel);
        checkIsAlreadyDisplayDate(marginTopLayout, dateWrapper, myBenefitModel);

        // The tag lets the adapter's single onClick recover which benefit was tapped.
        view.setOnClickListener(this);
        view.setTag(myBenefitModel);
        return view;
    }

    private void checkIsAlreadyDisplayDate(RelativeLayout marginTopLayout, RelativeLayout dateWrapper, MyBenefitModel myBenefitModel) {
        // For example, with days 3, 3, 5 in order: the first 3 shows the date block with no extra
        // top margin because lastDay was 0. The second 3 makes the block INVISIBLE, keeping its
        // space, and removes the margin. Day 5 shows both the block and the margin. This depends
        // on benefits being ordered by day within a group.
        if(lastDay != myBenefitModel.getDay()) {
            if(lastDay != 0) {
                marginTopLayout.setVisibility(View.VISIBLE);
            }
            lastDay = myBenefitModel.getDay();
            dateWrapper.setVisibility(View.VISIBLE);
        } else {
            dateWrapper.setVisibility(View.INVISIBLE);
            marginTopLayout.setVisibility(View.GONE);
        }
    }

    private void checkIsAlreadyPass(RelativeLayout detailWrapper, MyBenefitModel myBenefitModel) {
        // Historical benefits get the disabled background; all others get the normal one.
        if(myBenefitModel.isHistorical()) {
            detailWrapper.setBackgroundResource(R.drawable.my_benefit_round_bg_disable);
        } else {
            detailWrapper.setBackgroundResource(R.drawable.my_benefit_round_bg);
        }
    }

    @Override
    public int getItemCount() {
        return myBenefitGroupModels.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is set in createMyBenefitDateRow, which is the only place this listener is
        // attached.
        MyBenefitModel myBenefitModel = (MyBenefitModel) v.getTag();

        Intent intent = new Intent(context, MyBenefitDetailActivity.class);
        Bundle bundle = new Bundle();
        // The model travels as JSON under "myBenefitModel"; MyBenefitDetail parses it back with
        // Gson under the same key.
        bundle.putString("myBenefitModel", new Gson().toJson(myBenefitModel));
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    public void updateVisibleMonthYearTitle(int currentPosition) {

    }
}
