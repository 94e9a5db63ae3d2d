/*
 * Lists the report files for one product code and opens a tapped file as a PDF, downloading it
 * once and reusing the saved copy after that. onCreateView runs init at once, which reads the
 * arguments set by the category screen, wires the list and back button, and requests the file
 * list; the callback then fills fileList and the adapter or shows the not-found layout. A tap
 * checks storage permission, turns the file id into a file name, and either opens the saved file
 * under the app's external files directory or fetches it as Base64 inside JSON, writes the bytes
 * and opens them. Opening tries an external viewer first and falls back to the in-app PDFView
 * activity.
 */
package th.ai.ksec.report;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.adapter.KSFileReportListAdapter;
import th.ai.norlenia.ctrl.model.KSReportFileModel;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class DocumentList extends BaseFragment {
    private ImageButton menuBack;

    private ListView listView;
    private TextView titleText;
    private RelativeLayout notFoundLayout;

    /**
     * Holds the parsed rows in adapter order; onItemClick indexes it by row position, and it is
     * only replaced as a whole when a list response succeeds.
     */
    private ArrayList<KSReportFileModel> fileList = new ArrayList<>();

    /**
     * Passed to AuthenHelper.decryptMessage for every row's pdfApiKey; because it is a mutable
     * public static, a change affects every later parse.
     */
    public static String AES_DECRYPT_KEY = "REPLACE_WITH_KEY";
    public static String COLUMNDATE = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.view = inflater.inflate(R.layout.ksec_screen_report_list, container, false);
        // init runs before the view is returned, so its helpers use this.view; getView() would
        // still be null at this point.
        this.init();

        return this.view;
    }

    @Override
    protected void init() {
        // Order matters: initElement needs the arguments for the title, listeners need the
        // looked-up views, and the request needs both the API client and the product code.
        this.initGlobalParam();
        this.initElement();
        this.initElementListener();
        this.getDocumentListData();
    }

    private void initGlobalParam() {
        this.api = new Api(this.getActivity());
        this.params = getArguments();
        this.prefs = this.getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
    }

    private void initElement() {
        this.listView = this.view.findViewById(R.id.listView);
        this.menuBack = this.view.findViewById(R.id.menuBack);
        this.notFoundLayout = this.view.findViewById(R.id.notFoundLayout);

        this.titleText = this.view.findViewById(R.id.titleText);
        this.titleText.setText(getTitleName());
    }

    private void initElementListener() {
        // The fragment itself handles both kinds of click: onItemClick for rows and onClick for
        // the back button.
        this.listView.setOnItemClickListener(this);
        this.menuBack.setOnClickListener(this);
    }

    private void getDocumentListData() {
        Helper.showLoadingDialog(this.getActivity());
        // A new map for each request, so no keys from an earlier call carry over.
        this.apiParams = new HashMap<>();

        // A missing "productCode" argument sends an empty ProductCode.
        this.apiParams.put("ProductCode", this.getProductionCode());

        this.api.getReportKS(this.apiParams, new getDocumentListDataCallback());
    }

    private String getProductionCode() {
        if (this.params.containsKey("productCode"))
            return this.params.getString("productCode");

        return "";
    }

    private String getTitleName() {
        if (this.params.containsKey("documentName"))
            return this.params.getString("documentName");

        return "";
    }

    class getDocumentListDataCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            Helper.closeLoadingDialog();
            // The response is null when the request fails
            if (jsonObject != null) {
                Helper.lazyLog(jsonObject.toString());
            }

            if (isNormalResponseCallback(status.getCode())) {
                try {
                    // The list endpoint flags success with lowercase "success", unlike the
                    // download response, which uses "IsSuccess".
                    if (isSuccessCallback(jsonObject, "success")) {
                        JSONArray fileData = jsonObject.getJSONArray("data");
                        fileList = getReportFileListFromData(fileData);

                        // An empty array counts as a success with nothing to show, so only the
                        // not-found layout appears and no adapter is set.
                        if (fileList.size() > 0) {
                            KSFileReportListAdapter adapter = new KSFileReportListAdapter(getActivity(), R.layout.ksec_row_report_item, fileList);
                            listView.setAdapter(adapter);
                        } else {
                            notFoundLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String responseCode = jsonObject.getString("responseCode");

                        // On a failed response the not-found layout is shown as well as the
                        // response dialog.
                        notFoundLayout.setVisibility(View.VISIBLE);
                        showResponseGetDocumentListDialog(responseCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void downloadBinaryPDF(String apiKey, String fileId, String accountNo, String folderName, String fileName) {
        JSONObject jsonParams = this.prepareDownloadBinaryPDFParams(fileId, apiKey, accountNo);
        // The saved file acts as a cache: if a file with this name is already in the folder, no
        // request is made and the copy opens at once. isFileExist also creates the folder as a
        // side effect.
        boolean isFileExist = this.isFileExist(folderName, fileName);

        if (!isFileExist) {
            Helper.showLoadingDialog(this.getActivity());
            this.api.downloadReportKSBinary(jsonParams, new downloadBinaryPDFCallback(folderName, fileName));

        } else {
            // allocateFileData is used here only to get the path of the file that already exists.
            File file = this.allocateFileData(folderName, fileName);
            String mimeType = this.getMimeType(file.getAbsolutePath());
            this.openPDFFile(folderName, fileName, mimeType);
        }
    }

    /**
     * Carries the folder and file name across the asynchronous request, so the write and the open
     * use the same path that was checked before downloading.
     */
    class downloadBinaryPDFCallback extends AjaxCallback<JSONObject> {
        String fileName, folderName;

        public downloadBinaryPDFCallback(String folderName, String fileName) {
            this.folderName = folderName;
            this.fileName = fileName;
        }

        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            Helper.closeLoadingDialog();

            if (isNormalResponseCallback(status.getCode())) {
                try {
                    if (isSuccessCallback(jsonObject, "IsSuccess")) {
                        String base64PDFData = jsonObject.getString("Data");

                        // allocateFileData creates the folder first, because FileOutputStream
                        // cannot create missing parent directories.
                        File file = allocateFileData(folderName, fileName);
                        String mimeType = getMimeType(file.getAbsolutePath());
                        // Base64.DEFAULT accepts line breaks inside the data.
                        byte[] byteArrayData = convertBase64ToByteArrayData(base64PDFData);

                        convertByteArrayToPDF(byteArrayData, file);

                        // convertByteArrayToPDF deletes the file when writing fails, so a missing
                        // file here means the write failed, and the generic "500" dialog is shown
                        // instead of opening it.
                        if (!file.exists()) {
                            showReponseGetPDFData("500");
                            return;
                        }

                        Toast.makeText(getActivity(), "Download complete.", Toast.LENGTH_SHORT).show();

                        openPDFFile(this.folderName, this.fileName, mimeType);
                    } else {
                        // A false IsSuccess flag or bad JSON maps to "500", while a non-200 status
                        // maps to "404"; both are looked up in the same PDF message group.
                        showReponseGetPDFData("500");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    showReponseGetPDFData("500");
                }
            } else {
                showReponseGetPDFData("404");
            }
        }
    }

    /**
     * Overwrites newFile with the whole byte array. An IOException is logged and not passed on,
     * and the partly written file is deleted.
     */
    private void convertByteArrayToPDF(byte[] bFile, File newFile) {
        // try-with-resources closes the stream before the catch block runs, so the delete acts on
        // a closed file.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile))) {
            bos.write(bFile);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            newFile.delete();
        }
    }

    private byte[] convertBase64ToByteArrayData(String base64PDFData) {
        return Base64.decode(base64PDFData, Base64.DEFAULT);
    }

    private JSONObject prepareDownloadBinaryPDFParams(String fileId, String apiKey, String accountNo) {
        // With constant keys and String values, put cannot throw here, and a null value just
        // leaves that key out of the object.
        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("apiKey", apiKey);
            jsonParams.put("fileId", fileId);
            jsonParams.put("accountNo", accountNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonParams;
    }

    private File allocateFileData(String folderName, String fileName) {
        File dir = getContext().getExternalFilesDir(null);
        // The leading slash does not make the child path absolute: File(parent, child) places it
        // under dir. For example, folder "KSReport" and name "ab-c" give <external
        // files>/KS/KSReport/ab-c.
        File file = new File(dir, "/KS/" + folderName + "/" + fileName);

        this.createLocalFolder(folderName);

        return file;
    }

    private boolean isFileExist(String folderName, String fileName) {
        File dir = getContext().getExternalFilesDir(null);
        File file = new File(dir, "/KS/" + folderName + "/" + fileName);

        this.createLocalFolder(folderName);

        return file.exists();
    }

    private void downloadPDF(String url, ProgressBar progressBar, String folderName, String fileName) {
        File dir = getContext().getExternalFilesDir(null);
        AQuery aquery = new AQuery(getActivity());
        File file = new File(dir, "/KS/" + folderName + "/" + fileName);
        String mimeType = this.getMimeType(file.getAbsolutePath());

        this.createLocalFolder(folderName);

        if (!file.exists()) {
            progressBar.setVisibility(View.VISIBLE);

            aquery.progress(progressBar).download(url, file, new AjaxCallback<File>() {
                @Override
                public void callback(String url, File object, AjaxStatus status) {
                    if (object != null) {
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(getActivity(), "Download complete.", Toast.LENGTH_SHORT).show();

                         openPDFFile(folderName, fileName, mimeType);
                    } else {
                        showErrorDownloadPDFDialog();
                    }
                }
            });
        } else {
            openPDFFile(folderName, fileName, mimeType);
        }
    }

    private void showErrorDownloadPDFDialog() {
        AlertDialog builder = new AlertDialog.Builder(getActivity())
                .setMessage("Problem occurred, please try again later.")
                .setPositiveButton("OK", null)
                .create();

        builder.show();
    }

    private void openPDFFile(String folderName, String fileName, String mimeType) {
        // Points at the same <external files>/KS/<folder>/<name> path that the download wrote to.
        Uri pdfPath = Uri.parse("file:///" + getContext().getExternalFilesDir(null) + "/KS/" + folderName + "/" + fileName);
        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);

        pdfOpenIntent.setDataAndType(pdfPath, mimeType);

        // If no installed app accepts the intent, or starting it throws for any other reason, the
        // file opens in the in-app PDFView instead.
        try {
            startActivityForResult(pdfOpenIntent, 200);
        } catch (Exception e) {
            e.printStackTrace();

            openLocalPDFReader(fileName, folderName);
        }
    }

    private void openLocalPDFReader(String fileName, String folderName) {
        // PDFView rebuilds the path from these two extras, so they must match the names used when
        // the file was saved.
        Intent localPdfViewerIntent = new Intent(getActivity(), PDFView.class);
        localPdfViewerIntent.putExtra("fileName", fileName);
        localPdfViewerIntent.putExtra("folderName", folderName);
        startActivityForResult(localPdfViewerIntent, 200);
    }

    private ProgressBar getChildProgressBarFromListView(int position, AdapterView<?> parent) {
        return parent.getChildAt(position - (this.listView.getFirstVisiblePosition() - this.listView.getHeaderViewsCount())).findViewById(R.id.progressBar1);
    }

    private void createLocalFolder(String folderName) {
        File dir = getContext().getExternalFilesDir(null);
        File file = new File(dir, "/KS/" + folderName);

        if (!file.exists()) {
            // mkdirs creates both KS and the named folder in one call when either is missing.
            file.mkdirs();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // When permission is missing, this tap at most asks for it; the user has to tap the row
        // again after granting.
        if (this.isPermissionGranted()) {
            KSReportFileModel fileData = this.fileList.get(i);

            ProgressBar downloadProgress = this.getChildProgressBarFromListView(i, adapterView);
            // Every report is saved in the shared "KSReport" folder under a name derived from its
            // file id.
            String fileName = this.getFileNameFromFileId(fileData.getFileId());
            String apiKey = fileData.getApiKey();
            String accountNo = fileData.getCustCode();

            this.downloadBinaryPDF(apiKey, fileData.getFileId(), accountNo, "KSReport", fileName);
        } else {
            // When the system says a rationale should be shown, no request is made and the tap
            // does nothing.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
            }
        }
    }

    private boolean isPermissionGranted() {
        // Android 13 and later return true without checking; Android 6 to 12 need a runtime grant
        // of WRITE_EXTERNAL_STORAGE; earlier versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case 10000:
                // An empty result array, which is what an interrupted request returns, or a denial
                // finishes the whole host activity, not just this fragment.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    getActivity().finish();
                }

                break;
        }
    }

    private String getFileNameFromFileId(String fileId) {
        // Swaps the characters that cannot sit safely in a file name, so "/" never becomes a path
        // separator; for example "ab/c+d==" becomes "ab-c_d@@".
        return fileId.replace("/", "-").replace("+", "_").replace("=", "@");
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; it pops this fragment off the back stack.
        if (view.getId() == R.id.menuBack) {
            getFragmentManager().popBackStack();
        }
    }

    class DialogActionCallback implements DialogInterface {
        @Override
        public void btnClickCallback(int index) {

        }

        @Override
        public void positiveClickCallback() {

        }

        @Override
        public void negativeClickCallback() {

        }
    }

    /**
     * Takes the extension from the path and looks it up, so ".../report.pdf" gives
     * "application/pdf". A path with no usable extension yields an empty extension, and an unknown
     * or empty extension makes the lookup return null, so callers can get null as well as "".
     */
    public static String getMimeType(String url) {
        String type = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type;
    }

    private void showResponseGetDocumentListDialog(String code) {
        KSResponseMessageModel responseObj = Helper.getResponseMessageModel(this.getActivity(),
                code,
                "KSEC-GETREPORTLIST");

        // Only a non-negative type opens a dialog; a negative type shows nothing.
        if(responseObj.getType() > -1) {
            HelperKSDialog.switchDialog(responseObj.getType(), this.getActivity(), responseObj.getMessage(), new DialogActionCallback());
        }
    }

    private void showReponseGetPDFData(String code) {
        KSResponseMessageModel responseObj = Helper.getResponseMessageModel(this.getActivity(),
                code,
                "TKS-GETPDF");

        if(responseObj.getType() > -1) {
            HelperKSDialog.switchDialog(responseObj.getType(), this.getActivity(), responseObj.getMessage(), new DialogActionCallback());
        }
    }

    private boolean isSuccessCallback(JSONObject jsonObject, String key) throws JSONException {
        // getBoolean throws JSONException when the key is missing or cannot be read as a boolean,
        // and both callers catch it.
        return jsonObject.getBoolean(key);
    }

    private ArrayList<KSReportFileModel> getReportFileListFromData(JSONArray jsonFileList) throws JSONException {
        ArrayList<KSReportFileModel> reportFileList = new ArrayList<>();

        // A single bad entry throws and discards the whole list, because nothing is returned until
        // the loop finishes.
        for (int i = 0; i < jsonFileList.length(); i++) {
            KSReportFileModel reportFileModel = this.getReportFileModelFromData(jsonFileList.getJSONObject(i));

            reportFileList.add(reportFileModel);
        }

        return reportFileList;
    }

    private boolean isNormalResponseCallback(int code) {
        return (code == 200 ) ? true : false;
    }

    private KSReportFileModel getReportFileModelFromData(JSONObject jsonFileModel) throws JSONException {
        // Logs each raw entry before parsing, so a failing entry can be seen in the log.
        Helper.log(4, "@@@@@@@@ data @@@@@@@@@@", jsonFileModel.toString());
        KSReportFileModel reportModel = new KSReportFileModel();

        reportModel.setFileId(jsonFileModel.getString("fileId"));
        reportModel.setFileTitle(jsonFileModel.getString("fileTitle"));
        reportModel.setFileType(jsonFileModel.getString("fileType"));
        reportModel.setSubjectName(jsonFileModel.getString("subjectName"));
        reportModel.setCycle(jsonFileModel.getString("cycleDateTime"));
        reportModel.setCustCode(jsonFileModel.getString("custCode"));
        // Only pdfApiKey is stored decrypted, using AES_DECRYPT_KEY; the result becomes the apiKey
        // in the download request.
        reportModel.setApiKey(AuthenHelper.decryptMessage(jsonFileModel.getString("pdfApiKey"), AES_DECRYPT_KEY));

        return reportModel;
    }
}
