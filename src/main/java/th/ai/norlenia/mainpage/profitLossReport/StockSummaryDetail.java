/*
 * Detail screen for one stock's win-loss: the account detail screen, except that it sends the
 * report through the by-stock API call and uses its own key when emailing.
 */
package th.ai.norlenia.mainpage.profitLossReport;

public class StockSummaryDetail extends AccountSummaryDetail{

  //--------------------------------------------------- overrite
  @Override
  protected void sendingWinLossDetail() {
    api.SendWinLossDetailByStock(apiParams, new onReceiveAfterSendWinLossDetail());
  }
  @Override
  protected void init() {
    super.init();
  }
  @Override
  protected void process() {
    super.process();
  }
  @Override
  protected void initViewModel() {
    viewModel = new StockSummaryDetailViewModel();
  }
  @Override
  protected String getApiKey(){ // use to send to email
    return "KSEC-SENDEMAIL-BYSTOCK";
  }
}
