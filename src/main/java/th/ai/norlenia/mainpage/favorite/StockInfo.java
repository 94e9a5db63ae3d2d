/*
 * Builds the pager pages of the stock information screen on top of BaseStockInfo, choosing a page
 * set by the kind of stock: SET market, global, sector (judged from its stock group) or the normal
 * list. Each page builder creates a new fragment whose stock argument is the current stock
 * serialised with Gson, and stores it in that page's field. It puts the fragment into pageList at
 * the requested position, replacing the entry there when the field's previous fragment is already
 * in the list and inserting otherwise. Turning the device to landscape opens the stock chart.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import th.ai.norlenia.ctrl.Helper;

public class StockInfo extends BaseStockInfo {
    /**
     * Only landscape opens the chart; a change back to portrait gets no handling here beyond the
     * base class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openStockChart();
      /* landscape mode of orientation */
        }
    }

    /**
     * Checks run in order, so a stock that matches isSET never reaches the global or sector test,
     * and getStockGroup is consulted only for stocks that are neither SET nor global.
     */
    @Override
    protected Fragment getStockInfoPageAdapterItem(int i) {

        if(Helper.isSET(stockId)){
            /*****************************************************************************/
            /*        SET Market Menu Page                                             */
            /**************************************************************************/
            return switchViewSETMarket(i);
        } else if(Helper.isGlobal(stockId)){
            /*****************************************************************************/
            /*     Global KSEC menu                                                    */
            /**************************************************************************/
            return switchViewGlobalKSEC();
        } else if (Helper.isSector(getStockGroup(stockId))){
            /*****************************************************************************/
            /*         Sector KSEC menu                                                  */
            /**************************************************************************/
            return switchViewSectorKSEC(i);
        } else {
            /*****************************************************************************/
            /*         Normal menu                                                       */
            /**************************************************************************/
            return switchViewMarket(i);
        }
    }

    /**
     * SET market pages: 0 is detail and 1 is the EMA recommendation; any other position returns
     * null and leaves pageList untouched.
     */
    @Override
    protected Fragment switchViewSETMarket(int i) {

        Fragment frag  = null;

        switch (i) {
            case 0:

                // Both branches build a fresh fragment so its arguments carry the latest stock;
                // the branch only picks set(i) or add(i). add(i) needs i to be at most the list
                // size, so positions are first requested from 0 upward. Example: the first call
                // for 0 finds pageDetail null and inserts, giving size 1, and a later call for 0
                // finds it in the list and replaces index 0.
                if((pageDetail != null) && (pageList.contains(pageDetail))){
                    pageDetail = new PageDetail();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(args);

                    pageList.set(i, pageDetail);
                } else {
                    pageDetail = new PageDetail();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(args);

                    pageList.add(i, pageDetail);
                }

                frag = pageDetail;
                break;
            case 1:

                if((pageRecomendEma != null) && (pageList.contains(pageRecomendEma))){
                    pageRecomendEma = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    // isEma true marks the EMA variant of PageRecomend; the normal menu's position
                    // 3 builds the same type with false.
                    args.putBoolean("isEma", true);
                    pageRecomendEma.setArguments(args);

                    pageList.set(i, pageRecomendEma);
                } else {
                    pageRecomendEma = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    args.putBoolean("isEma", true);
                    pageRecomendEma.setArguments(args);

                    pageList.add(i, pageRecomendEma);
                }

                frag = pageRecomendEma;
                break;
        }

        return frag;
    }

    /**
     * Normal menu order: 0 company, 1 detail, 2 EMA recommendation, 3 plain recommendation, 4
     * bid/offer, 5 forecast, 6 price performance; other positions return null.
     */
    @Override
    protected Fragment switchViewMarket(int i) {

        Fragment frag  = null;

        switch (i) {
            case 0:
                if((pageCompany != null) && (pageList.contains(pageCompany))){
                    pageCompany = new PageCompany();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageCompany.setArguments(args);

                    pageList.set(i, pageCompany);
                } else {
                    pageCompany = new PageCompany();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageCompany.setArguments(args);

                    pageList.add(i, pageCompany);
                }

                frag = pageCompany;
                break;
            case 1:

                if((pageDetail != null) && (pageList.contains(pageDetail))){
                    pageDetail = new PageDetail();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(args);

                    pageList.set(i, pageDetail);
                } else {
                    pageDetail = new PageDetail();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(args);

                    pageList.add(i, pageDetail);
                }

                frag = pageDetail;
                break;
            case 2:

                if((pageRecomendEma != null) && (pageList.contains(pageRecomendEma))){
                    pageRecomendEma = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    args.putBoolean("isEma", true);
                    pageRecomendEma.setArguments(args);

                    pageList.set(i, pageRecomendEma);
                } else {
                    pageRecomendEma = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    args.putBoolean("isEma", true);
                    pageRecomendEma.setArguments(args);

                    pageList.add(i, pageRecomendEma);
                }

                frag = pageRecomendEma;
                break;
            case 3:

                if((pageRecomend != null) && (pageList.contains(pageRecomend))){
                    pageRecomend = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    args.putBoolean("isEma", false);
                    pageRecomend.setArguments(args);

                    pageList.set(i, pageRecomend);
                } else {
                    pageRecomend = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    args.putBoolean("isEma", false);
                    pageRecomend.setArguments(args);

                    pageList.add(i, pageRecomend);
                }

                frag = pageRecomend;
                break;
            case 4:

                if((pageBidOffer != null) && (pageList.contains(pageBidOffer))){
                    pageBidOffer = new PageBidOffer();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageBidOffer.setArguments(args);

                    pageList.set(i, pageBidOffer);
                } else {
                    pageBidOffer = new PageBidOffer();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageBidOffer.setArguments(args);

                    pageList.add(i, pageBidOffer);
                }

                frag = pageBidOffer;
                break;
            case 5:

                if((pageForeCast != null) && (pageList.contains(pageForeCast))){
                    pageForeCast = new PageForecast();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageForeCast.setArguments(args);

                    pageList.set(i, pageForeCast);
                } else {
                    pageForeCast = new PageForecast();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageForeCast.setArguments(args);

                    pageList.add(i, pageForeCast);
                }

                // Records that the forecast page has been built; it is set on every request for
                // position 5 and never cleared in this class.
                havePageForeCast = true;
                frag = pageForeCast;
                break;
            case 6:

                if((pagePricePerformance != null) && (pageList.contains(pagePricePerformance))){
                    pagePricePerformance = new PagePricePerformance();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(args);

                    pageList.set(i, pagePricePerformance);
                } else {
                    pagePricePerformance = new PagePricePerformance();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(args);

                    pageList.add(i, pagePricePerformance);
                }

                frag = pagePricePerformance;
                break;

        }

        return frag;
    }

    /**
     * Global stocks get a single detail page, and no position is taken, so index 0 is always used.
     * When the old detail page is not in the list, the new one is inserted at the front, shifting
     * any pages already there.
     */
    private Fragment switchViewGlobalKSEC(){

        Fragment frag = null;

        if((pageDetail != null) && (pageList.contains(pageDetail))){
            pageDetail = new PageDetail();
            Bundle args = new Bundle();
            args.putString("stock", new Gson().toJson(stock));
            pageDetail.setArguments(args);

            pageList.set(0, pageDetail);
        } else {
            pageDetail = new PageDetail();
            Bundle args = new Bundle();
            args.putString("stock", new Gson().toJson(stock));
            pageDetail.setArguments(args);

            pageList.add(0, pageDetail);
        }
        frag = pageDetail;
        return frag;
    }

    /**
     * Sector pages: 0 is detail, 1 is the EMA recommendation and 2 is price performance; other
     * positions return null.
     */
    private Fragment switchViewSectorKSEC(int i){

        Fragment frag = null;

        switch (i) {
            case 0:

                if((pageDetail != null) && (pageList.contains(pageDetail))){
                    pageDetail = new PageDetail();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(args);

                    pageList.set(i, pageDetail);
                } else {
                    pageDetail = new PageDetail();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(args);

                    pageList.add(i, pageDetail);
                }

                frag = pageDetail;
                break;
            case 1:

                if((pageRecomendEma != null) && (pageList.contains(pageRecomendEma))){
                    pageRecomendEma = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    args.putBoolean("isEma", true);
                    pageRecomendEma.setArguments(args);

                    pageList.set(i, pageRecomendEma);
                } else {
                    pageRecomendEma = new PageRecomend();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    args.putBoolean("isEma", true);
                    pageRecomendEma.setArguments(args);

                    pageList.add(i, pageRecomendEma);
                }

                frag = pageRecomendEma;
                break;
            case 2:

                if((pagePricePerformance != null) && (pageList.contains(pagePricePerformance))){
                    pagePricePerformance = new PagePricePerformance();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(args);

                    pageList.set(i, pagePricePerformance);
                } else {
                    pagePricePerformance = new PagePricePerformance();
                    Bundle args = new Bundle();
                    args.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(args);

                    pageList.add(i, pagePricePerformance);
                }

                frag = pagePricePerformance;
                break;

        }

        return frag;
    }

    /**
     * Empty override, so this screen does no extra display setup at this hook.
     */
    @Override
    protected void initScreenDisplay() {

    }
}
