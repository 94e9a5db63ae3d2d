package th.ai.norlenia.mainpage.NewScan;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.model.StockModel;

/**
 * The stocks of one scan result page, in grid order, and the alert ids that go with them.
 */
public class ScanResultGridPageViewModel {

    private List<StockModel> modelList = new ArrayList<>();
    private List<String> alertIdList = new ArrayList<>();

    public List<StockModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<StockModel> modelList) {
        this.modelList = modelList;
    }

    public List<String> getAlertIdList() {
        return alertIdList;
    }

    public void setAlertIdList(List<String> alertIdList) {
        this.alertIdList = alertIdList;
    }
}
