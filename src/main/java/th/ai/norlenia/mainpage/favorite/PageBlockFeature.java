/*
 * Fragment for a stock-info page that offers an upgrade button instead of content. onCreateView
 * inflates the layout first, because init looks up the button in it. init then loads the stored
 * login data, reads the stock from the arguments, and creates a BidOfferSocket that reports back
 * to this fragment. Tapping the button shows a short toast.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.Calendar;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.BidOfferSocket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;

public class PageBlockFeature extends BaseFragment implements SocketCallBack {
    
    public static final String ARG_STOCK    = "stock";

    private StockModel stock;
    private Button btnUpgrade;

    private LoginDataModel loginData;
    private Thread thread;

    private BidOfferSocket socket;

    private Calendar cld;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view field must be set before init, which calls view.findViewById.
        view    = inflater.inflate(R.layout.phillip_screen_favorite_stockinfo_block, container, false);
        init();
        return view;
    }

    /**
     * Replaces the stock and hands off to process(), which this class does not override.
     */
    public void setAndDisplay(StockModel stock) {
        this.stock = stock;
        process();
    }

    @Override
    protected void init() {
        api         = new Api(getActivity());
        params      = getArguments();
        cld = Calendar.getInstance();

        prefs       = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // Gson returns null for an empty string, so loginData is null when nothing was stored
        // under "loginData".
        loginData   = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

        // The creator must supply an arguments bundle with the stock JSON under ARG_STOCK.
        stock = new Gson().fromJson(params.getString(ARG_STOCK), StockModel.class);

        // This fragment is passed as the SocketCallBack, with the inherited handler.
        socket      = new BidOfferSocket(handler, this);

        btnUpgrade  = (Button) view.findViewById(R.id.btnUpgrade);
        // Clicks go to onClick below, which tells them apart by view id.
        btnUpgrade.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnUpgrade) {
            Toast.makeText(getActivity(), "Go verify", Toast.LENGTH_SHORT).show();
        }
    }

}
