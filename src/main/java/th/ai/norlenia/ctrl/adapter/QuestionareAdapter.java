/*
 * Shows a list of answer strings, one per row, each in the answer_txt view of the given row
 * layout.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;

public class QuestionareAdapter extends ArrayAdapter<String> {
    private Context context;
    private int resourceId;
    private ArrayList<String> answer;

    public QuestionareAdapter(Context context, int resourceId, ArrayList<String> answer) {
        super(context, resourceId, answer);
        this.context = context;
        this.resourceId = resourceId;
        this.answer = answer;
    }

    /**
     * Each call inflates a new row from resourceId and sets its text; convertView is not reused
     * and the Holder is not stored on the row. The context must be an Activity for the inflater
     * cast.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder;

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(resourceId, parent, false);

        holder = new Holder();

        holder.answer = (TextView) row.findViewById(R.id.answer_txt);

        holder.answer.setText(answer.get(position));

        return row;
    }

    class Holder {
        TextView answer;
    }
}
