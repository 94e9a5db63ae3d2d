/*
 * Saves and restores each member's recent chat history as one JSON list of AccountDao, stored
 * under "accountDaos" in the private "chat_account" preferences file. restoreChatHistory loads
 * that list into the shared accountDaos field, which saveChatHistory and getJsonString edit and
 * re-serialize. A restore must therefore run before the first save, or the save fails on a null
 * list.
 */
package com.norlenia.kschat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlenia.kschat.dao.chat.AccountDao;
import com.norlenia.kschat.dao.chat.StockStateDao;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SharePreferenceUtil {
    private static SharePreferenceUtil instance;
    /**
     * Cached account list, replaced on each restore and edited in place on each save.
     */
    private List<AccountDao> accountDaos;

    /**
     * Size of the trailing window of messages considered for saving.
     */
    private int CHAT_HISTORY_COUNT = 5;

    public static SharePreferenceUtil getInstance() {
        if (instance == null) {
            instance = new SharePreferenceUtil();
        }
        return instance;
    }

    private SharePreferenceUtil() {
    }

    public void saveChatHistory(Context context, String memberId, List<StockStateDao> chatHostory) {
        Timber.i("SharePreferenceUtil1 saveChatHistory: " + chatHostory.size());
        SharedPreferences shared = context.getSharedPreferences("chat_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();


        List<StockStateDao> _chatHostory = new ArrayList<>();
        int chatSize = chatHostory.size();
        // countEndIndex always equals chatSize; with 8 messages the window is indices 3 to 7.
        // Below 5 messages the start is negative and filterChat ignores it.
        int countStartIndex = chatSize - CHAT_HISTORY_COUNT;
        int countEndIndex = countStartIndex + CHAT_HISTORY_COUNT;

        filterChat(chatHostory, _chatHostory, chatSize, countStartIndex, countEndIndex);

        editor.putString("accountDaos", getJsonString(memberId, _chatHostory));
        // commit writes synchronously, so the data is stored when this returns.
        editor.commit();
    }

    public List<StockStateDao> restoreChatHistory(Context context, String memberId) {
        SharedPreferences shared = context.getSharedPreferences("chat_account", Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        // Gson returns null for the empty default, which is handled below as a new install.
        accountDaos = gson.fromJson(shared.getString("accountDaos", ""), new TypeToken<List<AccountDao>>(){}.getType());

        List<StockStateDao> stockStateDaos_resutl = new ArrayList<>();

        if (accountDaos != null) {
            boolean isCheckMemberId = false;
            int indexLogin = 0;
            // Stops at the first match, so with duplicate member IDs the earliest entry wins; a
            // null memberId throws.
            for (int j = 0; !isCheckMemberId && j < accountDaos.size(); j++) {
                isCheckMemberId = memberId.equals(accountDaos.get(j).getMemberId());
                if (isCheckMemberId) {
                    indexLogin = j;
                }
            }
            if (isCheckMemberId) {
                stockStateDaos_resutl.addAll(accountDaos.get(indexLogin).getChatHostory());
            }
        } else {//new Install
            // History is not set on the seeded account, and the returned list stays empty.
            accountDaos = new ArrayList<>();
            AccountDao accountDao = new AccountDao();
            accountDao.setMemberId(memberId);
            accountDaos.add(accountDao);
        }
        return stockStateDaos_resutl;
    }

    /**
     * Replaces the first matching member's history, or appends a new account, then serializes the
     * whole list, so other members' histories are saved unchanged.
     */
    public String getJsonString(String memberId, List<StockStateDao> stockStates) {
        final Gson gson = new Gson();

        boolean isCheckMemberId = false;
        int indexLogin = 0;
        for (int j = 0; !isCheckMemberId && j < accountDaos.size(); j++) {
            isCheckMemberId = memberId.equals(accountDaos.get(j).getMemberId());
            if (isCheckMemberId) {
                indexLogin = j;
            }
        }

        if (isCheckMemberId) {
            accountDaos.get(indexLogin).setChatHostory(stockStates);
            return gson.toJson(accountDaos);
        } else {
            AccountDao newSaveAccount = new AccountDao();
            newSaveAccount.setMemberId(memberId);
            newSaveAccount.setChatHostory(stockStates);
            accountDaos.add(newSaveAccount);
            return gson.toJson(accountDaos);
        }
    }

    /**
     * Keeps an entry only if its data and that data's top gainer are non-null, and getStockData()
     * must not return null. With 3 messages every index from 0 is checked.
     */
    private void filterChat(List<StockStateDao> chatHostory, List<StockStateDao> runningChatHostory, int chatSize, int countStartIndex, int countEndIndex) {
        if (chatSize >= CHAT_HISTORY_COUNT) {
            for (int i = countStartIndex; i < countEndIndex; i++) {
                if (chatHostory.get(i).getStockData().getData() != null && chatHostory.get(i).getStockData().getData().getTopGainer() != null) {
                    runningChatHostory.add(chatHostory.get(i));
                }
            }
        } else {
            for (int i = 0; i < chatSize; i++) {
                if (chatHostory.get(i).getStockData().getData() != null && chatHostory.get(i).getStockData().getData().getTopGainer() != null) {
                    runningChatHostory.add(chatHostory.get(i));
                }

            }
        }
    }
}
