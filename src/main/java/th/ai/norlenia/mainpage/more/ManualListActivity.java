/*
 * Shows a list of manuals in a RecyclerView through data binding. init sets a vertical linear
 * layout, then asks ManualListService for the list, passing this activity as the listener. When
 * the service calls receivedData, the JSON array becomes item view models and a new adapter is set
 * on the list.
 */
package th.ai.norlenia.mainpage.more;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.KsScreenManuallistBinding;

import java.util.List;

import org.json.JSONArray;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.adapter.ManualListAdapter;
import th.ai.norlenia.ctrl.service_model.ManualListItemViewModel;
import th.ai.norlenia.ctrl.service_model.ManualListService;

public class ManualListActivity extends BaseActivity implements ManualListService.OnReceived {

    private KsScreenManuallistBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.ks_screen_manuallist);

        init();
    }

    @Override
    protected void init() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        requestManual();
    }

    private void requestManual() {
        // The service calls receivedData on this activity when the manual JSON arrives.
        ManualListService service = new ManualListService( this);
        service.requestManualListJson(this);
    }

    @Override
    public void receivedData(JSONArray array) {
        updateViewModel(array);
    }

    /**
     * Each delivery builds a new adapter, so a later response replaces the whole list instead of
     * adding to it.
     */
    private void updateViewModel(JSONArray array) {
        List<ManualListItemViewModel> itemViewModels = ManualListItemViewModel.fromJSON(array);
        bindList(itemViewModels);
    }

    private void bindList(List<ManualListItemViewModel> itemViewModels) {
        ManualListAdapter adapter = new ManualListAdapter(this, itemViewModels);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Ignores the View argument and runs the normal back handling.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }
}
