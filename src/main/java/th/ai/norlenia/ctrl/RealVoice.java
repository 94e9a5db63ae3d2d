/*
 * Reads stock prices aloud in Thai through the Google text-to-speech engine, speaking a followed
 * stock only when its price differs from the last one spoken. Followed stocks sit in a static list
 * shared by every instance and saved as JSON in shared preferences. init() loads that list and
 * must run before anything that saves it. Callers queue items; speech() takes the head of the
 * queue, records its price and hands two utterances to the engine, and onDone pulls the next item.
 * Turning voice on builds the engine, turning it off stops it and empties the queue.
 */
package th.ai.norlenia.ctrl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own engine init listener and utterance progress listener, so engine callbacks land
 * on this object.
 */
public class RealVoice extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    /**
     * Static, so every instance reads and writes the same followed stocks and last spoken prices.
     */
    private static List<TTSModel> activeList = new ArrayList<>();
    /**
     * Static flags: the on/off state and the once-per-process warning are shared by all instances.
     */
    private static boolean isRealVoiceActive = false, isWarningMessageShowed = false;

    private TextToSpeech textToSpeech;
    /**
     * Pending utterances for this instance, holding at most one entry per stock name.
     */
    private List<TTSModel> speakList = new ArrayList<>();
    private Context context;
    private Handler handler;
    private SharedPreferences preferences;
    public OnRealVoiceStateChange onRealVoiceStateChange;

    private boolean isRealVoiceInitialed = false;

    private final static String TTS_PACKAGE_NAME = "com.google.android.tts";

    private final static float SPEECH_RATE = 1.7f;
    private final static String REAL_VOICE_KEY = "REAL_VOICE_LIST";

    public RealVoice(Context context) {
        this.context = context;
    }

    /**
     * Creates the Handler on the calling thread's looper, so onDone later runs speech() on that
     * thread.
     */
    public RealVoice init() {
        handler = new Handler();
        preferences = context.getSharedPreferences(REAL_VOICE_KEY, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // An empty or absent saved string parses to null, which leaves the current static list
        // unchanged.
        TTSModel[] array = gson.fromJson(preferences.getString(REAL_VOICE_KEY, ""), TTSModel[].class);
        if (array != null) {
            activeList = new ArrayList<>(Arrays.asList(array));
        }

        isRealVoiceInitialed = true;
        return this;
    }

    public boolean isRealVoiceInitialed() {
        return isRealVoiceInitialed;
    }

    /**
     * Shuts down any earlier engine first, so only one engine instance stays bound to this
     * listener.
     */
    private void initTTS() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        // The constructor returns before initialisation finishes; the language is set later in
        // onInit.
        textToSpeech = new TextToSpeech(context, this, TTS_PACKAGE_NAME);
        textToSpeech.setOnUtteranceProgressListener(this);
        textToSpeech.setSpeechRate(SPEECH_RATE);
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public OnRealVoiceStateChange getOnRealVoiceStateChange() {
        return onRealVoiceStateChange;
    }

    public void setOnRealVoiceStateChange(OnRealVoiceStateChange onRealVoiceStateChange) {
        this.onRealVoiceStateChange = onRealVoiceStateChange;
    }

    /**
     * Bypasses the price-change check, so the stock is queued even when it is not followed or its
     * price is unchanged.
     */
    public void instantSpeech(String stockName, double price, String spellName, String spellSuffix) {
        addToSpeechList(stockName, price, spellName, spellSuffix, true);
    }

    public void addToSpeechList(String stockName, double price, String spellName, String spellSuffix) {
        addToSpeechList(stockName, price, spellName, spellSuffix, false);
    }

    private void addToSpeechList(String stockName, double price, String spellName, String spellSuffix, boolean isInstant) {
        int index = indexOfStockInQueue(stockName);
        // Formats without grouping, so 1234.5 becomes "1234.50", and this string is what gets
        // compared and stored.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String formatPrice = decimalFormat.format(price);

        // The two-argument lookup matches only a followed stock whose stored price differs; for
        // example, stored "12.50" against price 12.5 gives "12.50" and nothing is queued, while
        // 12.6 gives "12.60" and is queued.
        if (indexOfStockInActiveList(stockName, formatPrice) > -1 || isInstant) {
            // Drops the older pending entry, so the newest price replaces it and moves to the end
            // of the queue.
            if (index > -1) {
                speakList.remove(index);
            }

            Log.d("SpeechList", "Add \"" + stockName + "\" to speech list with price=" + formatPrice);

            speakList.add(new TTSModel(stockName, formatPrice, spellName, spellSuffix));
            // Starts speaking only when the engine is idle or not yet created; otherwise onDone
            // picks the item up later.
            if (textToSpeech == null || !textToSpeech.isSpeaking()) {
                speech();
            }
        }
    }

    /**
     * Does nothing while voice is off or the queue is empty, which ends the onDone chain.
     */
    private void speech() {
        if (isRealVoiceActive && speakList.size() > 0) {
            TTSModel model = speakList.get(0);
            // The followed list is updated only when the stock is in it.
            int index = indexOfStockInActiveList(model.stockName);

            // Stores the spoken price as the last one for this stock, so the next update only
            // speaks if the price changes again.
            if (index > -1) {
                activeList.set(index, new TTSModel(model.stockName, model.price));
            }
            speakList.remove(0); // remove current spoken tts model

            // Get stock name
            String stockName = model.getStockName();

            // Get stock spell
            String spellName = model.getSpellName();

            // Get spell suffix
            String suffixSpell = model.getSpellSuffix() != null ? model.getSpellSuffix() : "";
            // Replace the misspelled baht word with the correct one
            suffixSpell = suffixSpell.replace(context.getString(R.string.wrong_baht), context.getString(R.string.baht));

            // Both branches queue the name and then the price plus suffix, and both use the stock
            // name as utterance id, which onStart checks against the followed list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android 5.0 and above
                ttsGreater21(stockName.replace("SET", "SET "), model.getStockName()); // Add text
                // For example, price "12.60" with an empty or null suffix speaks just "12.60".
                ttsGreater21(model.getPrice() + suffixSpell, model.getStockName()); // Add suffix to text
            } else {
                // Below Android 5.0, use the old speak method
                ttsUnder20(stockName.replace("SET", "SET "), model.getStockName()); // Add text
                ttsUnder20(model.getPrice() + suffixSpell, model.getStockName()); // Add suffix to text
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void ttsUnder20(String text, String utteranceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text, String utteranceId) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }

    @Override
    public void onInit(int status) {
        // An engine failure shows the install prompt, which also switches voice off.
        if (status == TextToSpeech.ERROR) {
            showNotSupportDialog();
        } else {
            Locale locale = new Locale("th", "TH");
            int result = textToSpeech.isLanguageAvailable(locale);
            // Available results are zero or above (language, plus country, plus variant), so any
            // of them accepts Thai; negative results mean missing or unsupported.
            if (result >= TextToSpeech.LANG_AVAILABLE) {
                textToSpeech.setLanguage(locale);
            } else {
                showNotSupportDialog();
            }
        }
    }

    @Override
    public void onStart(String utteranceId) {
        // An utterance for a stock that is no longer followed is stopped, and the next queued item
        // is spoken instead.
        if (indexOfStockInActiveList(utteranceId) < 0) { // Prevent turn off
            textToSpeech.stop();
            speech();
        }
    }

    @Override
    public void onError(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        // Engine callbacks arrive off the main thread, so speech() is posted to the handler from
        // init().
        handler.post(new Runnable() {
            @Override
            public void run() {
                speech();
            }
        });
    }

    public boolean isRealVoiceActive() {
        return isRealVoiceActive;
    }

    public void setIsRealVoiceActive(boolean isActive) {
        setIsRealVoiceActive(isActive, true);
    }

    /**
     * The one-argument overload passes skipWarning as true, so only callers passing false can
     * trigger the warning.
     */
    public void setIsRealVoiceActive(boolean isActive, boolean skipWarning) {
        // The first enable with skipWarning false only shows the dialog; the state changes when
        // the user confirms.
        if (isActive && !isWarningMessageShowed && !skipWarning) {
            showWarningDialog();
            isWarningMessageShowed = true;
        } else {
            isRealVoiceActive = isActive;
            // Stops the current engine and clears the queue whether voice is being turned on or
            // off.
            release();

            if (this.onRealVoiceStateChange != null) {
                if (isActive) {
                    // The engine is rebuilt only when a listener is set; without one, voice is
                    // marked on but no engine is created here.
                    initTTS();
                    onRealVoiceStateChange.onRealVoiceTurnOn();
                } else {
                    onRealVoiceStateChange.onRealVoiceTurnOff();
                }
            }
        }

        // Runs on every path, including when only the warning dialog is shown.
        syncWithPreference();
    }

    private void showWarningDialog() {
        new AlertDialog.Builder(context)
                .setTitle(Helper.getDialogTitleText(context))
                .setMessage(R.string.real_voice_warning_message)
                .setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming switches voice on directly, without clearing the queue first.
                        isRealVoiceActive = true;
                        initTTS();

                        if (onRealVoiceStateChange != null) {
                            onRealVoiceStateChange.onRealVoiceTurnOn();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    public boolean isRealVoiceActiveByStock(String stockName) {
        return indexOfStockInActiveList(stockName) > -1;
    }

    public void addActiveStock(String stockName, String stockPrice, String spellName, String spellSuffix) {
        addActiveStock(stockName, stockPrice, spellName, spellSuffix, true);
    }

    /**
     * Turns voice on without the warning, adds the stock once with its price string as given, and
     * speaks it immediately if asked.
     */
    public void addActiveStock(String stockName, String stockPrice, String spellName, String spellSuffix, boolean instantPlay) {
        int index = indexOfStockInActiveList(stockName);

        if (!isRealVoiceActive) {
            setIsRealVoiceActive(true, true);
        }


        if (index == -1) {
            activeList.add(new TTSModel(stockName, stockPrice));
            syncWithPreference();
        }

        if (instantPlay) {
            // Commas are removed before parsing, so "1,234.50" becomes 1234.5 and is spoken as
            // "1234.50".
            instantSpeech(stockName, Double.parseDouble(stockPrice.replace(",", "")), spellName, spellSuffix);
        }
    }

    /**
     * Replaces the whole saved list with the current static list; apply() writes it in the
     * background.
     */
    private void syncWithPreference() {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(REAL_VOICE_KEY, gson.toJson(activeList));
        editor.apply();
    }

    public void removeActiveStock(String stockName) {
        int index = indexOfStockInActiveList(stockName);
        if (index > -1) {
            activeList.remove(index);
            syncWithPreference();
        }
    }

    public void removeAllActiveStock() {
        activeList.clear();
        syncWithPreference();
    }

    /**
     * Finds the first pending entry with this name, or -1 when it is absent or the queue is empty.
     */
    private int indexOfStockInQueue(String stockName) {
        if (speakList.size() > 0) {
            for (int i = 0; i < speakList.size(); i++) {
                if (speakList.get(i).getStockName().equals(stockName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int indexOfStockInActiveList(String stockName) {
        if (activeList.size() > 0) {
            for (int i = 0; i < activeList.size(); i++) {
                if (activeList.get(i).getStockName().equals(stockName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches a name whose stored price differs from the given one, and returns -1 when the stock
     * is not followed or the price is equal.
     */
    private int indexOfStockInActiveList(String stockName, String stockPrice) {
        if (activeList.size() > 0) {
            for (int i = 0; i < activeList.size(); i++) {
                if (activeList.get(i).getStockName().equals(stockName)
                        && !activeList.get(i).getPrice().equals(stockPrice)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Clears pending items even when no engine exists; the followed list is kept.
     */
    public void release() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }

        speakList.clear();
    }

    /**
     * Marks voice off straight away, whichever button the user later presses.
     */
    private void showNotSupportDialog() {
        new AlertDialog.Builder(context)
                .setTitle(Helper.getDialogTitleText(context))
                .setMessage(R.string.tts_not_support_msg)
                .setPositiveButton(R.string.play_store, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the store app first and falls back to the web page when no app
                            // handles the market link.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + TTS_PACKAGE_NAME)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + TTS_PACKAGE_NAME)));

                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();

        // Notify turn off
        isRealVoiceActive = false;
        if (onRealVoiceStateChange != null) {
            onRealVoiceStateChange.onRealVoiceTurnOff();
        }
    }

    /**
     * The two-argument constructor leaves the spell fields null, which speech() treats as an empty
     * suffix.
     */
    public class TTSModel {
        private String price;
        private String stockName;
        private String spellName;
        private String spellSuffix;

        public TTSModel() {

        }

        public TTSModel(String stockName, String price, String spellName, String spellSuffix) {
            this.price = price;
            this.stockName = stockName;
            this.spellName = spellName;
            this.spellSuffix = spellSuffix;
        }

        public TTSModel(String stockName, String price) {
            this.price = price;
            this.stockName = stockName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStockName() {
            return stockName;
        }

        public void setStockName(String stockName) {
            this.stockName = stockName;
        }

        public String getSpellName() {
            return spellName;
        }

        public void setSpellName(String spellName) {
            this.spellName = spellName;
        }

        public String getSpellSuffix() {
            return spellSuffix;
        }

        public void setSpellSuffix(String spellSuffix) {
            this.spellSuffix = spellSuffix;
        }
    }

    public interface OnRealVoiceStateChange {

        void onRealVoiceTurnOn();

        void onRealVoiceTurnOff();
    }
}
