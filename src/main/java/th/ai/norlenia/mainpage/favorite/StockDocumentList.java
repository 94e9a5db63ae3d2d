/*
 * Shows a stock's documents grouped under headings, downloads a tapped document once into
 * app-specific external storage, and hands it to another app for viewing. On creation the activity
 * checks storage permissions. process() then loads the list, either straight away or after the
 * user grants them in onRequestPermissionsResult. process() flattens the server's nested groups
 * into the model list of header and detail rows that backs the ListView, so a row position indexes
 * the same entry in model. onItemClick builds a local file path from the tapped document's URL,
 * downloads the file with AQuery if it is absent, and opens it through an ACTION_VIEW intent typed
 * by getMimeType.
 */
package th.ai.norlenia.mainpage.favorite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.StockDocumentListAdapter;
import th.ai.norlenia.ctrl.model.StockDocumentModel;

public class StockDocumentList extends BaseActivity {
    Api api;
    /**
     * Flattened rows in display order: one header entry with an empty URL for each group, followed
     * by that group's documents. It is cleared and refilled on each successful load and read by
     * list position in onItemClick.
     */
    private List<StockDocumentModel> model = new ArrayList<StockDocumentModel>();
    private ListView list;
    private ImageButton backbtn;
    private LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_stock_document_list);
        init();

    }

    @Override
    protected void init() {
        api = new Api(this);
        list = (ListView) findViewById(R.id.listView1);
        backbtn = (ImageButton) findViewById(R.id.btnBack);
        linear = (LinearLayout) findViewById(R.id.stockDetailLinear);
        // The launching intent's extras: process() reads stockId and openDocumentDetails reads
        // stockName and stockFullName, so the caller must supply them; a missing stockId is read
        // as 0.
        params = getIntent().getExtras();
        list.setOnItemClickListener(this);
        backbtn.setOnClickListener(this);
        linear.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted()) {
                // Either branch requests write and read storage together under code 10000, which
                // is the code onRequestPermissionsResult matches.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10000);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10000);
                }

                // Returning here skips both process() and initIconColor(); the list is loaded
                // later from onRequestPermissionsResult once the grant arrives.
                return;
            } else {
                process();
            }
        } else {
            // Below Android M storage permissions are granted at install time, so the list loads
            // at once.
            process();
        }
        initIconColor();
    }

    //Icon
    private void initIconColor() {
        // Each status and file-type drawable is passed to Helper.getColorDrawable with a colour:
        // green for the completed icon, disableColor for the rest.
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_doc_icon_complete),
                getResources().getColor(android.R.color.holo_green_dark));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_download),
                getResources().getColor(R.color.disableColor)
        );
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_doc_word),
                getResources().getColor(R.color.disableColor)
        );
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_doc_excel),
                getResources().getColor(R.color.disableColor)
        );
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_doc_pdf),
                getResources().getColor(R.color.disableColor)
        );
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_doc_powerpoint),
                getResources().getColor(R.color.disableColor)
        );
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_doc_other),
                getResources().getColor(R.color.disableColor)
        );
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this activity as its click listener here, so a click on
        // it closes the screen.
        finish();
    }

    public static String getMimeType(final String url) {
        String mType = "*/*";
        if (url.contains(".doc") || url.contains(".docx")) {
            // Word document
            mType = "application/msword";
        } else if (url.contains(".pdf")) {
            // PDF file
            mType = "application/pdf";
        } else if (url.contains(".ppt") || url.contains(".pptx")) {
            // Powerpoint file
            mType = "application/vnd.ms-powerpoint";
        } else if (url.contains(".xls") || url.contains(".xlsx")) {
            // Excel file
            mType = "application/vnd.ms-excel";
        }
        return mType;
    }

    @Override
    protected void process() {
        // Requests the document tree for this stock in Thai. Only an HTTP 200 reply is handled;
        // any other status leaves the list as it was.
        int stockId = params.getInt("stockId");
        apiParams = new HashMap<String, Object>();
        apiParams.put("id", stockId);
        apiParams.put("language", "th");

        api.getStockDocumentList(apiParams, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, final JSONObject rs, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        Helper.log(Log.INFO, "##########################", rs.toString());
                        // When postCallback returns non-zero, the response's message is shown in a
                        // dialog instead of rebuilding the list.
                        if (postCallback(rs) != 0) {
                            new AlertDialog.Builder(StockDocumentList.this)
                                    .setTitle(Helper.getDialogTitleText(StockDocumentList.this))
                                    .setMessage(rs.getString("message"))
                                    .setPositiveButton(getString(R.string.ok), null).create()
                                    .show();
                        } else {

                            // Expected shape: items is an array of groups, each with a text title
                            // and its own items array of text and link. Example: groups with 3 and
                            // 1 documents give the rows H, D, D, D, H, D.
                            JSONArray item = rs.getJSONArray("items");
                            model.clear();
                            for (int i = 0; i < item.length(); i++) {
                                JSONObject object = item.getJSONObject(i);
                                JSONArray detailItem = object.getJSONArray("items");
                                StockDocumentModel header = new StockDocumentModel();
                                header.setHeader(true);
                                header.setRol_name(object.getString("text"));
                                // Header rows get an empty URL so onItemClick ignores taps on
                                // them.
                                header.setUrl("");
                                model.add(header);
                                for (int j = 0; j < detailItem.length(); j++) {
                                    JSONObject object2 = detailItem.getJSONObject(j);
                                    StockDocumentModel detail = new StockDocumentModel();
                                    detail.setHeader(false);
                                    detail.setRol_name(object2.getString("text"));
                                    detail.setUrl(object2.getString("link"));
                                    model.add(detail);
                                }

                                // The adapter is rebuilt after each group over the same model
                                // list, so after the last group it shows every row; if items is
                                // empty, no adapter is set.
                                StockDocumentListAdapter adapter = new StockDocumentListAdapter(StockDocumentList.this, R.layout.mkt_rows_stock_document, model);
                                list.setAdapter(adapter);

                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response stops parsing here, and the rows added before the
                        // error stay in model.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        StockDocumentModel model = this.model.get(arg2);
        // Header rows carry an empty URL, and whitespace-only URLs are treated the same, so such
        // taps do nothing.
        if (model.getUrl().trim().length() <= 0) {
            return;
        }
        // getChildAt takes an index among the rows currently laid out, not an adapter position, so
        // the first visible position is subtracted. Example: first visible 5, no header views,
        // tapped position 7 gives child 2.
        View itemView = arg0.getChildAt(arg2 - (list.getFirstVisiblePosition() - list.getHeaderViewsCount()));
        final ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        RelativeLayout image_container = (RelativeLayout) itemView.findViewById(R.id.loaded_image);
        // The status icon is reached through the first child of the loaded_image container, so the
        // row layout must keep that nesting.
        RelativeLayout first_layout = (RelativeLayout) image_container.getChildAt(0);
        final ImageView file_status = (ImageView) first_layout.findViewById(R.id.imageView2);
        final String url = model.getUrl();
        // The last two URL segments become the folder and file name. Example: .../1234/report.pdf
        // is stored as <external files dir>/KS/1234/report.pdf, so two URLs ending in the same two
        // segments share one local file.
        String docFolderName = url.split("/")[url.split("/").length - 2];
        String docName = url.split("/")[url.split("/").length - 1];
        File externalFilesDir = getExternalFilesDir(null);
        final File myFile = new File(externalFilesDir, "/KS/" + docFolderName + "/" + docName);
        // Lowercasing lets getMimeType's lowercase extension tests match names such as REPORT.PDF.
        final String file_mimeType = getMimeType(myFile.getAbsolutePath().toLowerCase());
        final File docFolder = new File(externalFilesDir, "/KS/" + docFolderName);
        final AQuery query = new AQuery(this);
        // The folder must exist before AQuery writes the download into it.
        if (!docFolder.exists()) {
            docFolder.mkdirs();
        }

        // A file already at that path is opened directly instead of being downloaded again.
        if (!myFile.exists()) {
            progress.setVisibility(View.VISIBLE);
            file_status.setImageDrawable(getResources().getDrawable(R.drawable.mkt_doc_icon_refresh));
            // The progress bar is tied to the download, and the status icon shows refresh until
            // the callback swaps it to complete.
            query.progress(progress).download(url, myFile, new AjaxCallback<File>() {
                @Override
                public void callback(String urlDownload, File object, AjaxStatus status) {
                    // A null file means the download failed: the error dialog is shown and the
                    // progress bar stays visible.
                    if (null != object) {
                        Toast.makeText(StockDocumentList.this, "Download complete.", Toast.LENGTH_SHORT).show();

                        progress.setVisibility(View.GONE);
                        file_status.setImageDrawable(getResources().getDrawable(R.drawable.mkt_doc_icon_complete));
                        // get a URI
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                String authority = String.format("%s.fileProvider", "com.ai.market_anyware.ksec");
                                Uri contentUri = FileProvider.getUriForFile(StockDocumentList.this, authority, object);
                                intent.setDataAndType(contentUri, file_mimeType);
                            } else {
                                intent.setDataAndType(Uri.fromFile(object), file_mimeType);
                            }
                            // ActivityNotFoundException is thrown here when no installed app
                            // handles the MIME type, which leads to the dialog below.
                            startActivityForResult(intent, 100);
                        } catch (ActivityNotFoundException e) {
                            Log.e("ActivityNotFound", e.getMessage());
                            new AlertDialog.Builder(StockDocumentList.this).setMessage("Problem occurred, please try again later.").setPositiveButton("OK", null).create().show();
                        }
                    } else {
                        new AlertDialog.Builder(StockDocumentList.this).setMessage("Problem occurred, please try again later.").setPositiveButton("OK", null).create().show();
                    }

                }
            });
        } else {
            File externalFilesDir2 = getExternalFilesDir(null);
            // myFile2 is the same path as myFile, rebuilt from the same folder and file name.
            File myFile2 = new File(externalFilesDir2, "/KS/" + docFolderName + "/" + docName);
            // get a URI
            try {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String authority = String.format("%s.fileProvider", "com.ai.market_anyware.ksec");
                    Uri contentUri = FileProvider.getUriForFile(this, authority, myFile2);
                    intent.setDataAndType(contentUri, file_mimeType);
                } else {
                    intent.setDataAndType(Uri.fromFile(myFile2), file_mimeType);
                }
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                Log.e("ActivityNotFound", e.getMessage());
                new AlertDialog.Builder(StockDocumentList.this).setMessage("Problem occurred, please try again later.").setPositiveButton("OK", null).create().show();
            }
        }
    }

    public void openDocumentDetails(String url, String docName) {
        String cleanUrl = url.replace(":", "%3A");
        url = cleanUrl.replace("/", "%2F");
        Intent intent = new Intent(StockDocumentList.this, StockDocumentDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("stockName", params.getString("stockName"));
        intent.putExtra("stockFullName", params.getString("stockFullName"));
        intent.putExtra("docName", docName);
        startActivityForResult(intent, 100);
    }

    private boolean isPermissionGranted() {
        // Below Android M this stays true, since permissions are granted at install time; from M
        // on, both storage permissions must be granted.
        boolean isPermGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermisGranted = ContextCompat.checkSelfPermission(StockDocumentList.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermisGranted = ContextCompat.checkSelfPermission(StockDocumentList.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            isPermGranted = writePermisGranted == PackageManager.PERMISSION_GRANTED && readPermisGranted == PackageManager.PERMISSION_GRANTED;
        }
        return isPermGranted;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10000:
                // Only the first result is checked, which is the write permission as ordered in
                // the request. An empty array, as when the request is interrupted, or a denial
                // closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    process();

                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
