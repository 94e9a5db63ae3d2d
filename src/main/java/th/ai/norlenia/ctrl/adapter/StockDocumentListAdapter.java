/*
 * Shows a flat list of stock documents in which header items render as group titles and the other
 * items render as document rows. Each document row has a file-type icon and a status icon. The
 * status icon depends on whether the URL's last two path segments exist as a file under KS in the
 * app's external files directory. The file type comes from the URL's extension. Before any row is
 * drawn, the constructor passes every icon drawable used here to Helper.getColorDrawable together
 * with a colour.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.StockDocumentModel;

public class StockDocumentListAdapter extends ArrayAdapter<StockDocumentModel> {
    private Context context;
    private int layoutId;
    private List<StockDocumentModel> data;
    public StockDocumentListAdapter(Context context, int layoutId, List<StockDocumentModel> data) {
        super(context, layoutId, data);

        this.context = context;
        this.layoutId = layoutId;
        this.data = data;

        initIconColor();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and a new icon sub-layout are inflated on every call. convertView is never
        // reused, so the icon layout is added only once to each row.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View row = inflater.inflate(layoutId, parent, false);

        Holder holder = new Holder();
        SubHolder subHolder = new SubHolder();

        holder.child = (RelativeLayout) row.findViewById(R.id.child);
        holder.group = (LinearLayout) row.findViewById(R.id.group);
        holder.child_tv = (TextView) row.findViewById(R.id.childTitle);
        holder.group_tv = (TextView) row.findViewById(R.id.groupTitle);
        holder.typeimage = (RelativeLayout) row.findViewById(R.id.loaded_image);
        holder.progress = (ProgressBar) row.findViewById(R.id.progressBar1);



        // The icon sub-layout is inflated without a parent and then added to the loaded_image
        // container. getChildAt(0) reads it back, which requires the container to have no earlier
        // child.
        RelativeLayout typeimage = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.mkt_rows_favourite_doc_img, null, false);
        holder.typeimage.addView(typeimage);

        RelativeLayout img = (RelativeLayout) holder.typeimage.getChildAt(0);
        subHolder.fileType = (ImageView) img.findViewById(R.id.imageView1);
        subHolder.status = (ImageView) img.findViewById(R.id.imageView2);

        StockDocumentModel item = data.get(position);

        // The progress bar is hidden for every item, headers included.
        holder.progress.setVisibility(View.GONE);

        // A header shows only the group title and clears the group's content description. A
        // document row shows the child title and stores the URL as the child's content
        // description.
        if(item.isHeader()){
            holder.child.setVisibility(View.GONE);
            holder.group.setVisibility(View.VISIBLE);
            holder.group_tv.setText(item.getRol_name());
            holder.group.setContentDescription("");
        }else{
            holder.child.setVisibility(View.VISIBLE);
            holder.group.setVisibility(View.GONE);
            holder.child_tv.setText(item.getRol_name());
            holder.child.setContentDescription(item.getUrl());

            // The status shows the complete icon when the local copy exists and the download icon
            // otherwise.
            if (!checkPathFile(item.getUrl())) {
                subHolder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_download));
            } else {
                subHolder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_icon_complete));
            }

            // The extension is upper-cased before the comparison, so ".pdf" and ".PDF" both match.
            // A name with no dot returns the whole name.
            String extension = getFileExtension(item.getUrl()).toUpperCase(Locale.ROOT);

            // Only DOC, XLS, PDF and PPT match exactly, so "report.docx" gives DOCX and falls
            // through to the generic icon.
            if (extension.equals("DOC")) {
                subHolder.fileType.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_word));
            } else if (extension.equals("XLS")) {
                subHolder.fileType.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_excel));
            } else if (extension.equals("PDF")) {
                subHolder.fileType.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_pdf));
            } else if (extension.equals("PPT")) {
                subHolder.fileType.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_powerpoint));
            } else {
                subHolder.fileType.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_other));
            }
        }
        return row;


    }

    public class Holder {
        RelativeLayout child;
        LinearLayout group;
        TextView child_tv;
        TextView group_tv;
        RelativeLayout typeimage;
        ProgressBar progress;
        ImageView loadedimage;
    }

    public class SubHolder{
        ImageView fileType;
        ImageView status;
    }


    /**
     * Sends each of the seven icons with a colour: green for the complete status and the disable
     * colour for all the others. The return values are not kept.
     */
    private void initIconColor(){
        Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_icon_complete), context.getResources().getColor(android.R.color.holo_green_dark));
        Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_download), context.getResources().getColor(R.color.disableColor));
        Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_word), context.getResources().getColor(R.color.disableColor));
        Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_excel), context.getResources().getColor(R.color.disableColor));
        Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_pdf), context.getResources().getColor(R.color.disableColor));
        Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_powerpoint), context.getResources().getColor(R.color.disableColor));
        Helper.getColorDrawable(context.getResources().getDrawable(R.drawable.mkt_doc_other), context.getResources().getColor(R.color.disableColor));
    }

    /**
     * Takes the second-to-last and last path segments. For example, "x/docs/a/report.pdf" gives
     * group "a" and file "report.pdf", which is checked as KS/a/report.pdf under
     * getExternalFilesDir(null). A path without a "/" throws ArrayIndexOutOfBoundsException.
     */
    private boolean checkPathFile(String filePath) {
        String group = filePath.split("/")[filePath.split("/").length-2];
        String file = filePath.split("/")[filePath.split("/").length-1];

        File base = getContext().getExternalFilesDir(null);

        File fileFolder = new File(base,"/KS/"+group+"/"+file);
        if(fileFolder.exists()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Takes the last path segment and returns the text after its last dot, so "x/b.tar.gz" gives
     * "gz".
     */
    private String getFileExtension(String filePath){
        String file = filePath.split("/")[filePath.split("/").length-1];
        return file.substring(file.lastIndexOf(".") + 1);
    }


}
