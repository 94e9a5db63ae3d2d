/*
 * Downloads a PDF from a URL passed in the launching intent and shows it in an embedded PDF view,
 * using the passed title as the header. startActivity() puts the "URL" and "TITLE" extras that
 * ViewModel.setIntent() reads back, so initExtra() must run before init(). The file is saved under
 * the app's external files directory at KS/ksManual/manual; once the download finishes it opens in
 * the embedded view. If that view throws, the file is handed to an external viewer instead. While
 * the user pages through the document, the header shows the page count.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.KsScreenPdfViewerBinding;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

import th.ai.norlenia.ctrl.BaseActivity;

public class PDFViewer extends BaseActivity implements OnPageChangeListener {
    private KsScreenPdfViewerBinding binding;
    private ViewModel viewModel = new ViewModel();

    /**
     * Entry point for callers, bundling the title and the URL under the keys that ViewModel
     * expects.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, PDFViewer.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding= DataBindingUtil.setContentView(this, R.layout.ks_screen_pdf_viewer);

        initExtra();
        init();
    }

    private void initExtra() {
        viewModel.setIntent(getIntent());
    }

    @Override
    protected void init() {
        binding.titleText.setText(viewModel.title);
        // Every call uses the same folder and file name, so every document is stored at the same
        // local path.
        downloadPDF(viewModel.url, binding.progressBar, "ksManual", "manual");
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // For example, page 2 of 10 turns the header into "Page (2/10)", replacing the title
        // passed in.
        String title = "Page (" + page + "/" + pageCount + ")";
        binding.titleText.setText(title);
    }

    private void downloadPDF(String editedLink, ProgressBar progressBar, final String folderName, final String fileName) {

        File externalfilesDir = getExternalFilesDir(null);

        AQuery aQuery = new AQuery(this);

        // The leading slash in the child path is joined under the external files directory, giving
        // <externalFiles>/KS/ksManual/manual.
        File file = new File(externalfilesDir, "/KS/" + folderName + "/" + fileName);
        final String fileMimeType = getMimeType(file.getAbsolutePath());
        // The folder is created before the download starts so the target file has an existing
        // parent directory.
        createLocalFolder(folderName);

        progressBar.setVisibility(View.VISIBLE);

        aQuery.progress(progressBar).download(editedLink, file, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File file, AjaxStatus status) {
                // A null file means the download failed; that branch shows the retry dialog and
                // does not hide the progress bar.
                if (file != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(PDFViewer.this, "Download complete.", Toast.LENGTH_SHORT).show();
                    openPDFFile(folderName, fileName, fileMimeType);
                } else {
                    // error dialog
                    showErrorDownloadPDFDialog();
                }
            }
        });
    }

    private void openPDFFile(String folderName, String fileName, String fileMimeType) {
        String path = "file:///" + getExternalFilesDir(null) + "/KS/" + folderName + "/" + fileName;

        Uri path2 = Uri.parse(path);

        try {
            openLocalPDFReader(fileName, folderName);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path2, fileMimeType);
            startActivityForResult(intent, 200);
        }
    }

    private void openLocalPDFReader(String fileName, String folderName) {
        File externalfilesDir = getExternalFilesDir(null);
        File file = new File(externalfilesDir, "/KS/" + folderName + "/" + fileName);
        binding.pdfView.fromFile(file)
                .defaultPage(1)
                .onPageChange(this)
                .load();
    }

    private void showErrorDownloadPDFDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Problem occurred, please try again later.")
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    private void createLocalFolder(String folderName) {
        File externalfilesDir = getExternalFilesDir(null);
        File mFolder = new File(externalfilesDir, "/KS/" + folderName);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
    }

    /**
     * Returns an empty string when no extension is found; otherwise it returns the mapper's answer
     * for the lowercased extension, which is null for unknown types.
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = "";
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * An overload that takes a View so it can serve as a click handler; it simply runs the normal
     * back behaviour.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    /**
     * Holds the two intent extras read in initExtra(); either one is null if the launcher did not
     * supply it.
     */
    class ViewModel {
        String url;
        String title;

        public void setIntent(Intent intent) {
            url = intent.getStringExtra("URL");
            title = intent.getStringExtra("TITLE");
        }
    }
}
