/*
 * Builds the fundamental-data menu for one stock, decides which entries the current login may
 * open, and launches the screen for a tapped entry. initFundSource supplies the entry labels and
 * isBrokerSetup2Show filters entries by stock id. isEnable and isDisableList decide access, both
 * using the disable_list set in init. onItemClick reads the tapped entry's id from menuDataList.
 * When the entry is enabled, it starts the matching activity with the stock's id and names from
 * params; otherwise it shows an upgrade dialog.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.conf.BrokeConfig;

public class StockFund extends BaseStockFund {
	/**
	 * It must be a compile-time constant because onItemClick uses it as a case label for the
	 * snapshot entry.
	 */
	static final int SNAPSHOTKEY = 1;

	@Override
	protected void init() {
		super.init();
		// Entry numbers read by contain and isDisableList. Both subtract one, so these cover ids
		// and fundIcon indexes 0, 1 and 5 to 11.
		disable_list = new int[] { 1, 2, 6, 7, 8, 9, 10, 11, 12 };
	}

	@Override
	protected boolean isEnable(int id) {
		if(id == 1){

			return checkSnapShot();
		}else{
			if(id == 1){
				int group = login.getRightGroup();
				switch (group) {
					case 12:
					case 13:
					case 14:
					case 22:
					case 23:
					case 24:
					case 32:
					case 33:
					case 34:
						return true;
				}
				return  false;
			}else{
				if((login.getScanGold().equals("isDenied") && login.getScanSilver().equals("isDenied") || login == null) && contain(disable_list, id)){
					return false;
				}else {
					return true;
				}
			}
		}
	}


	/**
	 * Returns true when id is one less than any entry, so id 0 matches entry 1; an empty array
	 * matches nothing.
	 */
	private Boolean contain(int[] disable_list, int id) {
		for(int i=0;i<disable_list.length;i++){
			if(id == (disable_list[i] - 1)){
				return true;
			}
		}
		return false;
	}

	@Override
	protected int[] isDisableList() {
		List<Integer> arrList = new ArrayList<Integer>();
		if(!checkResearchRightList()) {
			for (int i = 0; i < disable_list.length; i++) {
				if(!arrList.contains(BrokeConfig.fundIcon[disable_list[i] - 1])) {
					arrList.add(BrokeConfig.fundIcon[disable_list[i] - 1]);
				}
			}
		}

		return convertIntegers(arrList);
	}

	protected boolean checkResearchRightList() {
		login.getVirtualRightList();
		// True when both the scan-gold and scan-silver rights equal "isDenied".
		if(login.getScanGold().equals("isDenied") && login.getScanSilver().equals("isDenied") || login==null) {
			return true;
		}
		return false;
	}

	protected boolean checkSnapShot() {
		// Grants the snapshot entry only to right groups 12 to 14, 22 to 24 and 32 to 34; any
		// other group, 0 included, is refused.
		int group = login.getRightGroup();
		switch (group) {
			case 12:
			case 13:
			case 14:
			case 22:
			case 23:
			case 24:
			case 32:
			case 33:
			case 34:
				return true;
		}
		return  false;
	}

	@Override
	protected void initFundSource() {
		// textDetail is rebuilt on each call with thirteen labels in a fixed order, from research
		// paper to SET summary.
		textDetail = new ArrayList<String>();

		textDetail.add(getString(R.string.ks_research_paper));
		textDetail.add(getString(R.string.ks_snapshot));
		textDetail.add(getString(R.string.document_sheet));
		textDetail.add(getString(R.string.financial_ratio));
		textDetail.add(getString(R.string.key_statistics));
		textDetail.add(getString(R.string.financial_chart));
		textDetail.add(getString(R.string.balance_sheet));
		textDetail.add(getString(R.string.income_statement));
		textDetail.add(getString(R.string.cashflow));
		textDetail.add(getString(R.string.share_holder));
		textDetail.add(getString(R.string.director_trade));
		textDetail.add(getString(R.string.calendarbtstock));
		textDetail.add(getString(R.string.set_summary));
	}

	@Override
	protected boolean isBrokerSetup2Show(int id) {
		// Stock id 1024 shows only entry 12, and every other stock shows all entries except 12. A
		// missing stockId reads as 0 and takes the second branch.
		if(params.getInt("stockId") == 1024){
			return id == 12 ? true : false;		
		} else if(params.getInt("stockId") != 1024 && id!= 12){
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View arg1, int index, long arg3) {

		// Access is checked by the entry's id rather than its list position, and the switch below
		// keys off the same id.
		if(isEnable(menuDataList.get(index).getId())) {
			switch (menuDataList.get(index).getId()) {
			case 0:{
				// Most cases log the choice through flurryKSECFundSending and
				// flurrySCBSFundSending before starting the screen; some also send a Click_ event
				// with the stock name.
				flurryKSECFundSending("KS Research Paper");
				flurrySCBSFundSending("KS Research Paper");

				Intent myIntent = new Intent(StockFund.this, KSResearchPaper.class);

				myIntent.putExtra("stockName", params.getString("stockName"));
				myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("SecurityType", params.getString("SecurityType"));
				myIntent.putExtra("title", getString(R.string.ks_research_paper));
				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("from_ksec_research_paper", true);

				startActivityForResult(myIntent, 100);
				break;
			}
			case SNAPSHOTKEY:{
				// The snapshot screen receives the stock name under currentStock rather than
				// stockName, and no analytics are sent.
				Intent myIntent = new Intent(StockFund.this, KSSnapshotByStockActivity.class);

				myIntent.putExtra("currentStock", params.getString("stockName"));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 2:{
				flurryKSECFundSending("Document");
				flurrySCBSFundSending("Document");
				flurry.eventSender("Click_Document", params.getString("stockName"));
				// The document list needs stockId for its request, and stockName and stockFullName
				// for its document details.
				Intent myIntent = new Intent(StockFund.this, StockDocumentList.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 3:{
				flurryKSECFundSending("Financial Ratio");
				flurrySCBSFundSending("Financial Ratio");
				flurry.eventSender("Click_Financial_Ratio", params.getString("stockName"));
				// Cases 3 to 10 all open StockFundChart and differ only in the title passed as
				// name, the path resource passed as url and the analytics labels.
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.financial_ratio));
				myIntent.putExtra("url", getString(R.string.path_financialratio));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 4:{
				flurryKSECFundSending("Key Statistics");
				flurrySCBSFundSending("Key Statistics");
				flurry.eventSender("Click_Key_Statistics", params.getString("stockName"));
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.key_statistics));
				myIntent.putExtra("url", getString(R.string.path_keystatistics));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 5:{
				flurryKSECFundSending("Financial Chart");
				flurrySCBSFundSending("Financial Chart");
				flurry.eventSender("Click_Financial_Chart", params.getString("stockName"));
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.financial_chart));
				myIntent.putExtra("url", getString(R.string.path_financialchart));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 6:{
				flurryKSECFundSending("Balance sheet");
				flurrySCBSFundSending("Balance sheet");
				flurry.eventSender("Click_Balance_Sheet", params.getString("stockName"));
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.balance_sheet));
				myIntent.putExtra("url", getString(R.string.path_balancesheet));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 7:{
				flurryKSECFundSending("Income statement");
				flurrySCBSFundSending("Income statement");
				flurry.eventSender("Click_Income_Statement", params.getString("stockName"));
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.income_statement));
				myIntent.putExtra("url", getString(R.string.path_incomestatement));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 8:{
				flurryKSECFundSending("Cashflow");
				flurrySCBSFundSending("Cashflow");
				flurry.eventSender("Click_CashFlow", params.getString("stockName"));
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.cashflow));
				myIntent.putExtra("url", getString(R.string.path_cashflow));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 9:{
				flurryKSECFundSending("Share Holder");
				flurrySCBSFundSending("Share Holder");
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.share_holder));
				myIntent.putExtra("url", getString(R.string.path_shareholder));
				// In the shown cases, isShowQuarter false is passed only for shareholders and
				// director trades.
				myIntent.putExtra("isShowQuarter", false);
				startActivityForResult(myIntent, 100);
				break;
			}
			case 10:{
				flurryKSECFundSending("Director Trade");
				flurrySCBSFundSending("Director Trade");
				Intent myIntent = new Intent(StockFund.this, StockFundChart.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", getString(R.string.director_trade));
				myIntent.putExtra("url", getString(R.string.path_diretor));
				myIntent.putExtra("isShowQuarter", false);
				startActivityForResult(myIntent, 100);
				break;
			}
			case 11:{
				flurryKSECFundSending("Financial Statement");
				flurrySCBSFundSending("Financial Statement");
				Intent myIntent = new Intent(StockFund.this, StockFundReport.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				// Cases 11 and 12 take the title from the menu entry itself rather than from a
				// string resource.
				myIntent.putExtra("name", menuDataList.get(index).getTitle());
				myIntent.putExtra("url", getString(R.string.path_cashflow));
				startActivityForResult(myIntent, 100);
				break;
			}
			case 12:{
				flurryKSECFundSending("Financial Statement");
				flurrySCBSFundSending("Financial Statement");
				Intent myIntent = new Intent(StockFund.this, StockSummary.class);

				myIntent.putExtra("stockId", params.getInt("stockId"));
				myIntent.putExtra("stockName", params.getString("stockName"));
                myIntent.putExtra("stockFullName", params.getString("stockFullName"));
				myIntent.putExtra("name", menuDataList.get(index).getTitle());
				myIntent.putExtra("url", getString(R.string.path_cashflow));
				startActivityForResult(myIntent, 100);
				break;
			}
			default:
				break;
			}
		} else {
			// A disabled entry shows the upgrade dialog instead of opening anything.
			showUpgradeDialogKS();
		}
	}

}
