/*
 * Acts as a container whose child fragments are swapped in R.id.container, starting with a chat
 * fragment built from a stock list JSON that is also inserted into the local database. While
 * created, it listens on EventBus. Read-more events get a stock id looked up from the database and
 * are passed to the host activity. How-to events push an image or web page fragment onto the child
 * back stack. The back key and the back icon pop that stack while it holds more than one entry;
 * otherwise they signal BACK to the host. The save button reloads the current how-to image and
 * writes it as a JPEG after the write-storage permission check, resuming from the permission
 * result when a request was needed.
 */
package com.norlenia.kschat.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.show_result.ShowResultUtil;
import com.norlenia.kschat.manager.database.AppDb;
import com.norlenia.kschat.manager.database.DbUtil;
import com.norlenia.kschat.manager.network.CallServer;
import com.norlenia.kschat.utils.NotificationUtil;
import com.norlenia.kschat.utils.OnCallToActonListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class MainAskKsFragment extends Fragment {
    /**
     * Registered in onCreate and unregistered in onDestroy, so the subscriber methods below
     * receive events for that whole span.
     */
    private EventBus bus = EventBus.getDefault();
    private String loginCookieJson, howtoImageUrl;
    private JSONArray stockList;
    private OnCallToActonListener mListener;
    private AppDb database;
    /**
     * Holds the child fragment most recently committed into the container.
     */
    private Fragment fragment;
    private ImageView ivBack;
    private TextView tvSave;
    /**
     * Keeps the last loaded how-to bitmap so a save that had to wait for a permission grant can
     * still write it from onRequestPermissionsResult.
     */
    private Bitmap imageBitmap;

    public MainAskKsFragment() {
        // Required empty public constructor
    }

    public static MainAskKsFragment newInstance(String param1) {
        MainAskKsFragment fragment = new MainAskKsFragment();
        Bundle args = new Bundle();
        args.putString("loginCookieJson", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscribers touch tvSave and the child fragment manager, so events are expected only
        // once the view exists.
        bus.register(this);
        Timber.d("onCreate1");
        // The database is opened before the arguments are read, because getStockList inserts the
        // parsed list into it right away.
        initDb();
        if (savedInstanceState != null) {
            Timber.d("onCreate2");
            onRestoreInstanceState(savedInstanceState);
        }

        if (getArguments() != null) {
            loginCookieJson = getArguments().getString("loginCookieJson");
            // The login cookie from the arguments is handed to the CallServer singleton.
            CallServer.getInstance().setCookie(loginCookieJson);
            String str = getArguments().getString("STOCK_LIST");
            // If "STOCK_LIST" is absent, getString returns null, and that null is what gets
            // parsed.
            getStockList(str);
        }
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        bus.unregister(this);
        // Closes the database opened in initDb; the lookup in onClickReadMoreListener needs it
        // open.
        database.close();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_main_ask_ks, container, false);
        init(view, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initDetectBackButton();
        // The first child is added only on a fresh start; after recreation the child fragment
        // manager restores its own back stack.
        if (savedInstanceState == null) {
            openFirstFragment();
        }
    }

    @Override
    public void onAttach(Context context) {
        Timber.d("onAttach");
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching throws and the
        // fragment cannot be used.
        if (context instanceof OnCallToActonListener) {
            mListener = (OnCallToActonListener) context;
        } else {
            Log.i("onAttach", "onAttach: " + context.toString());
            throw new RuntimeException(context.toString() + " must implement OnCallToActonListener");
        }
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach");
        super.onDetach();
        // Cleared so sendReadmoreTOMainApp and sendBackSignal, which both check for null, do
        // nothing after detach.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        Timber.d("onRestoreInstanceState");
    }

    private void saveImage() {
        createDirectoryAndSaveFile(imageBitmap);
    }

    private void onSaveImageDenied() {
        ShowResultUtil.getInstance().showToast(getContext(), R.string.permission_write_ext_storage_denied);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 2 is the request code passed to requestPermissions in isWritePermissionGrant.
            case 2:
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//儲存
                    saveImage();
                } else {
                    onSaveImageDenied();
                }
                break;
        }
    }

    @Subscribe
    public void onClickReadMoreListener(LinkingParamDao linkingParamDao) {
        OnCallToActonListener.ActionType actionType = linkingParamDao.getActionType();
        Map<String, String> map = linkingParamDao.getParams();
        // Top-gainer and top-loser actions skip the stock id lookup; every other action looks up
        // the "stockName" parameter.
        if (!(
                actionType == OnCallToActonListener.ActionType.TOPLOSER ||
                        actionType == OnCallToActonListener.ActionType.TOPGAINER)
                ) {
            String stockId = DbUtil.getInstance().getStockId(database, map.get("stockName"));
            // The map is changed in place, and it is forwarded without "stockId" when the database
            // has no match.
            if (stockId != null)
                map.put("stockId", stockId); //when receiving the msg from bus, add the stockId to it
        }
        sendReadmoreTOMainApp(actionType, map);
    }

    @Subscribe
    public void openHowtoWebView(HowtoUrlDao howtoUrlDao) {
        String imageUrl = howtoUrlDao.getImgUrl();
        String webUrl = howtoUrlDao.getWebUrl();
        Timber.d("openHowtoWebView imageUrl: " + imageUrl);
        // An empty web URL means an image how-to: its URL is kept for saving, and the save button
        // is shown. Both branches add the new child to the back stack, so back returns to the
        // previous child.
        if (webUrl.length() == 0) {
            howtoImageUrl = imageUrl;
            tvSave.setVisibility(View.VISIBLE);
            fragment = ImageFragment.newInstance(imageUrl);
            getChildFragmentManager().beginTransaction().replace(R.id.container, fragment, "ImageFragment").addToBackStack(null).commit();
        } else {
            fragment = WebviewFragment.newInstance(webUrl);
            getChildFragmentManager().beginTransaction().replace(R.id.container, fragment, "WebviewFragment").addToBackStack(null).commit();
        }
    }

    private void init(View view, Bundle savedInstanceState) {
        initInstance(view);
        initListener();
    }

    private void initDb() {
        database = new AppDb(getContext());
        database.openToRead();
    }

    private void initInstance(View view) {
        tvSave = (TextView) view.findViewById(R.id.tvSave);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
    }

    private void initDetectBackButton() {
        // The root view must be focusable and hold focus to receive key events; reacting only on
        // ACTION_UP makes one press trigger a single back action.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Timber.i("onKey KEYCODE_BACK");
                    onPressBack();
                    return true;
                }
                return false;
            }
        });
    }

    private void sendReadmoreTOMainApp(OnCallToActonListener.ActionType actionType, Map<String, String> params) {
        //forward the action to the host activity
        if (mListener != null) {
            Timber.i("sendReadmoreTOMainApp actionType: " + actionType);
            Timber.i("sendReadmoreTOMainApp params: " + params);
            mListener.OnCallToActon(actionType, params);
        }

    }

    private void initListener() {
        tvSave.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvSave) {
                saveHowtoImage();
            } else if (id == R.id.ivBack) {
                onPressBack();
            }
        }
    };

    private void openFirstFragment() {
        fragment = KsChatFragment.newInstance(stockList);
        // The first child is also put on the back stack, so a count of 1 means only the chat is
        // showing; the back logic relies on this and pops only above 1.
        getChildFragmentManager().beginTransaction().replace(R.id.container, fragment, "KsChatFragment").addToBackStack(null).commit();
        hideToolbarButton();
    }

    private void hideToolbarButton() {
        tvSave.setVisibility(View.GONE);
    }

    public void getStockList(String str) {
        try {
            // If parsing throws, stockList keeps its previous value, and the insert below still
            // runs with it.
            stockList = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        insertAllToDb();
    }

    private void insertAllToDb() {
        try {
            // Database and other runtime failures are caught, so a bad list does not stop
            // onCreate.
            DbUtil.getInstance().insertAll(database, stockList);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    private void saveHowtoImage() {
        // The image is loaded again from howtoImageUrl, and saving happens only once the bitmap is
        // ready. If permission has to be requested, the bitmap stays in imageBitmap until the
        // result arrives.
        Glide.with(getContext()).load(howtoImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageBitmap = resource;
                if (isWritePermissionGrant()) {
                    saveImage();
                }
            }
        });
    }

    private void createDirectoryAndSaveFile(Bitmap imageToSave) {
        ShowResultUtil.getInstance().showToast(getContext(), getString(R.string.downloading));
        // The target is a Pictures subfolder named by a string resource, under the fixed /sdcard
        // root; mkdirs also creates any missing parent folders.
        String directory = String.format("/Pictures/%s/", getString(R.string.ks_image_dir_name));
        if (!new File("/sdcard" + directory).exists()) {
            new File("/sdcard" + directory).mkdirs();
        }

        // The name comes from the current time to the second, so two saves within the same second
        // share a name, and the older file is deleted first.
        File file = new File(new File("/sdcard" + directory), getRandomFileName());
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 100 is the highest the compressor accepts.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The success toast and notification come before the media scanner broadcast, which
            // asks the system to index the new file so galleries can list it.
            showResult(true, imageToSave, Uri.fromFile(file));
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            showResult(false, null, null);
        }
    }

    private void showResult(boolean saveResult, Bitmap bitmap, Uri uri) {
        if (saveResult) {
            ShowResultUtil.getInstance().showToast(getContext(), R.string.success_text);
            NotificationUtil.getInstance().showNotification(getContext(), bitmap, uri);
        } else
            ShowResultUtil.getInstance().showToast(getContext(), R.string.error_text);
    }

    /**
     * Inserts a MediaStore image row that points at an existing file path, with JPEG type and the
     * current time as the date taken.
     */
    public void addImageToGallery(Context context, String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private String getRandomFileName() {
        // The timestamp has the pattern yyyyMMdd__HH_mm_ss, with no random part.
        return String.format("%s.jpg", DateFormat.format("yyyyMMdd__HH_mm_ss", new Date()).toString());
    }

    public void closeHowtoDetail() {
        // The root chat entry is never popped. The save button is hidden even when nothing is
        // popped.
        if (getChildFragmentManager().getBackStackEntryCount() > 1)
            getChildFragmentManager().popBackStack();
        hideToolbarButton();
    }

    private void sendBackSignal() {
        if (mListener != null) {
            mListener.OnCallToActon(OnCallToActonListener.ActionType.BACK, null);
        }
    }

    private void onPressBack() {
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        Timber.i("onPressBack backStackCount: " + backStackCount);
        // Above 1, a how-to child is showing and is closed; otherwise the chat is the only child
        // and back goes to the host.
        if (backStackCount > 1) {
            closeHowtoDetail();
        } else {
            sendBackSignal();
        }
    }

    private boolean isWritePermissionGrant() {
        // Runtime permissions apply from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("MainAskKsFragment", "Permission is granted2");
                return true;
            } else {

                Log.v("MainAskKsFragment", "Permission is revoked2");
                // The request is asynchronous, so this returns false now, and saving resumes in
                // onRequestPermissionsResult under code 2.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("MainAskKsFragment", "Permission is granted2");
            return true;
        }
    }
}
