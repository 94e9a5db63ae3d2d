/*
 * Shows a single intro page. It inflates appintro_page and, once the view exists, reads the
 * drawable resource id that AppIntro put in its arguments under "AppIntroImage". Picasso then
 * loads that id into the page's ImageView.
 */
package th.ai.norlenia.mainpage.appIntro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ai.market_anyware.ksec.R;
import com.squareup.picasso.Picasso;

import th.ai.norlenia.ctrl.BaseFragment;

public class AppIntroPage extends BaseFragment {

    View basePage;
    ImageView appIntroImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated layout in the inherited view field as well as returning it.
        view = inflater.inflate(R.layout.appintro_page, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    @Override
    protected void init() {
        super.init();

        basePage = getView().findViewById(R.id.basePage);
        appIntroImage = (ImageView) getView().findViewById(R.id.appIntroImage);

        // Arguments must hold this key, as set by AppIntro.createAppIntroPage. The int is a
        // drawable resource id, which Picasso loads asynchronously into appIntroImage.
        int id = getArguments().getInt("AppIntroImage");
        Picasso.with(getContext()).load(id).into(appIntroImage);
    }

}
