/*
 * Shows one questionnaire page as a fragment. The arguments carry a question model as JSON and the
 * page index; the question goes in a TextView and the answers fill a ListView through
 * QuestionareAdapter. Tapping an answer highlights that row and reports the page index, with the
 * point value at the same position, to the hosting Questionare activity.
 */
package th.ai.ksec.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.adapter.QuestionareAdapter;
import th.ai.norlenia.ctrl.model.QuestionareModel;

public class PageQuestionare extends BaseFragment {

    private QuestionareModel model;
    private int page_index;
    private TextView question;
    private ListView answer_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ksec_questionare_paging, container, false);
        init();

        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        params = getArguments();
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // Requires questionModel and index arguments; a missing index reads as 0.
        model = new Gson().fromJson(params.getString("questionModel"), QuestionareModel.class);
        page_index = params.getInt("index");

        question = (TextView) view.findViewById(R.id.question);
        answer_list = (ListView) view.findViewById(R.id.answer_list);
        // The fragment itself receives taps through onItemClick below.
        answer_list.setOnItemClickListener(this);

        initLayout();
    }

    private void initLayout() {
        question.setText(model.getQuestion());
        QuestionareAdapter adapter = new QuestionareAdapter(getActivity(), R.layout.ksec_questionare_row, model.getAnswer());
        answer_list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Resets every row, then highlights the tapped one. getChildAt counts only attached row
        // views, so the loop covers the rows currently on screen.
        for (int i=0; i < parent.getChildCount(); i++) {
            TextView answer_txt = (TextView) parent.getChildAt(i).findViewById(R.id.answer_txt);
            answer_txt.setBackground(getActivity().getResources().getDrawable(R.drawable.ksec_questionare_btn_default));
        }
        TextView answer_txt = (TextView) view.findViewById(R.id.answer_txt);
        // position indexes both the adapter's answers and model.getPoint(), so the two lists must
        // line up. The host activity must be a Questionare for the cast to succeed.
        answer_txt.setBackground(getActivity().getResources().getDrawable(R.drawable.ksec_questionare_btn_active));
        ((Questionare) getActivity()).questionarePagingClick(page_index, model.getPoint().get(position));
    }
}
