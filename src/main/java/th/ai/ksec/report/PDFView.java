/*
 * Full-screen viewer that opens a saved report PDF in the library's PDFView widget and shows the
 * current page in the title. It rebuilds the file path from the fileName and folderName extras,
 * using the same <external files>/KS/<folder>/<name> layout that the document list saves to.
 */
package th.ai.ksec.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

import th.ai.norlenia.ctrl.BaseActivity;

public class PDFView extends BaseActivity implements OnPageChangeListener {
    /**
     * Fully qualified because this activity is also named PDFView.
     */
    private com.github.barteksc.pdfviewer.PDFView pdfView;
    private ImageView menuBack;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_screen_report_pdf);

        this.init();
    }

    @Override
    protected void init() {
        this.params = this.getIntent().getExtras();
        this.pdfView = findViewById(R.id.pdfview);
        this.title = findViewById(R.id.titleText);
        this.menuBack = findViewById(R.id.menuBack);

        this.menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Missing extras default to empty strings rather than null.
        String fileName = params.getString("fileName", "");
        String folder = params.getString("folderName", "");

        File dir = this.getExternalFilesDir(null);
        File file = new File(dir, "/KS/" + folder + "/" + fileName);

        // The file name shows only until the first page-change callback replaces it with the page
        // counter.
        this.title.setText(fileName);

        this.pdfView.fromFile(file)
                .defaultPage(0)
                .onPageChange(this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The library reports pages starting at 0, so page 0 of 5 shows as "Page (1/5)".
        int currentPage = page + 1;
        String setTitlePage = "Page" + " (" + currentPage + "/" + pageCount + ")";

        this.title.setText(setTitlePage);
    }
}
