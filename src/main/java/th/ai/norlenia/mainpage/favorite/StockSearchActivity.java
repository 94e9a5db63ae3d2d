/*
 * Hosts StockSearch as its whole content, with "isStockChart" set so the search runs in
 * chart-picking mode and returns the chosen id as this activity's result; the BaseActivityListener
 * methods do nothing.
 */
package th.ai.norlenia.mainpage.favorite;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import th.ai.norlenia.ctrl.BaseActivityListener;

public class StockSearchActivity extends FragmentActivity implements BaseActivityListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StockSearch stockSearch = new StockSearch();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isStockChart",true);
        stockSearch.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, stockSearch).commit();

    }

    @Override
    public void addPage(Fragment fragment) {

    }

    @Override
    public void refresh(Fragment fragment) {

    }

    @Override
    public void reloadApp() {

    }
}
