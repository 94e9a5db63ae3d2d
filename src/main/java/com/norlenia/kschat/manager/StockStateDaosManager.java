/*
 * Holds the list of stock state objects for a screen and carries it across instance-state saves.
 * The list starts empty and can be read or replaced by reference. It is written into a Bundle
 * through Parceler on save and read back on restore, which replaces the current list.
 */
package com.norlenia.kschat.manager;

import android.os.Bundle;

import com.norlenia.kschat.dao.chat.StockStateDao;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class StockStateDaosManager {

    private List<StockStateDao> stockStateDaos;

    public StockStateDaosManager() {
        stockStateDaos = new ArrayList<>();
    }

    public List<StockStateDao> getStockStateDaos() {
        return stockStateDaos;
    }

    public void setStockStateDaos(List<StockStateDao> stockStateDaos) {
        this.stockStateDaos = stockStateDaos;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Must equal the key in onRestoreInstanceState, where it is declared again separately.
        final String KEY_STOCK_STATE_DAO = "STOCK_STATE_DAO";

        outState.putParcelable(KEY_STOCK_STATE_DAO, Parcels.wrap(stockStateDaos));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        final String KEY_STOCK_STATE_DAO = "STOCK_STATE_DAO";

        stockStateDaos = Parcels.unwrap(savedInstanceState.getParcelable(KEY_STOCK_STATE_DAO));
    }
}
