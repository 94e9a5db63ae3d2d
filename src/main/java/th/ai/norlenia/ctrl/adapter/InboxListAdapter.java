/*
 * Builds inbox rows of two kinds from a list of inbox items. Items carrying a nested model array
 * become a banner: a ViewFlipper of remote images that flips on its own, with one dot per image
 * and a row height scaled from the screen width. Other items become message rows with title,
 * texts, a relative send time, a type icon, a grouping arrow with an unread marker, and a faded
 * look once read. Every getView call inflates a new row and a new Holder, and convertView is not
 * reused.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ai.market_anyware.ksec.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.TimeAgo;
import th.ai.norlenia.ctrl.model.InboxListModel;

public class InboxListAdapter extends ArrayAdapter<InboxListModel>
{
    Context context;
    TimeAgo timeago;
    Holder holder = null;
    int resourceId;
    /**
     * Base path put in front of banner image names that do not contain "http".
     */
    String prefix_img = Api.BASE_URL_CTRL + "/Inbox/images/LeadGraphic/";
    ArrayList<InboxListModel> model;
    /**
     * Nav dots and images of the banner row built most recently; replaced whenever another banner
     * row is built.
     */
    ImageView[] navView;
    ImageView[] imgView;
    /**
     * Starts at 3 and becomes the image count of the latest banner row.
     */
    int maxIndex = 3;
    private Animation.AnimationListener mAnimationListener;

    /**
     * The context must be an Activity, as getView casts it to take its inflater; the arrow icons
     * are tinted here before any row is built.
     */
    public InboxListAdapter(Context context, int resourceId, ArrayList<InboxListModel> model)
    {
        super(context, resourceId, model);
        this.context = context;
        this.resourceId = resourceId;
        this.model = model;
        timeago = new TimeAgo();
        initIconColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The pageContr dimension sets both the size of each nav dot and, a quarter of it, the
        // dot's side margins.
        int margin = (int) context.getResources().getDimension(R.dimen.pageContr);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(resourceId, parent, false);

        holder = new Holder();
        holder.main_lay = (RelativeLayout) row.findViewById(R.id.main_lay);
        holder.sub_lay = (LinearLayout) row.findViewById(R.id.sub_lay);
        holder.nav_bar = (LinearLayout) row.findViewById(R.id.nav_bar);
        holder.noti_img = (ImageView) row.findViewById(R.id.noti_img);
        holder.unread_img = row.findViewById(R.id.unread_img);
        holder.title = (TextView) row.findViewById(androidx.media.R.id.title);
        holder.sub_title = (TextView) row.findViewById(R.id.sub_title);
        holder.desc = (TextView) row.findViewById(R.id.desc);
        holder.time = (TextView) row.findViewById(androidx.media.R.id.time);
        holder.gonext = (ImageButton) row.findViewById(R.id.gonext);
        holder.gonext_group = (ImageButton) row.findViewById(R.id.gonext_group);
        holder.pager = (ViewFlipper) row.findViewById(R.id.pager);

        // Images slide out and in to the left and advance every 4000 ms without user action.
        holder.pager.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
        holder.pager.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));

        holder.pager.setAutoStart(true);
        holder.pager.setFlipInterval(4000);
        holder.pager.startFlipping();

        // Focusable buttons inside a list row take focus from the row and block ListView item
        // clicks, so both arrows are made non-focusable.
        holder.gonext.setFocusable(false);
        holder.gonext_group.setFocusable(false);

        InboxListModel item = model.get(position);

        // A non-null nested model marks a banner item: the text section is hidden and the flipper
        // filled with one image and one dot per entry.
        if (item.getModel() != null)
        {
            maxIndex = item.getModel().length;
            navView = new ImageView[maxIndex];
            imgView = new ImageView[maxIndex];

            holder.sub_lay.setVisibility(View.GONE);

            for (int i = 0; i < item.getModel().length; i++)
            {
                imgView[i] = new ImageView(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imgView[i].setLayoutParams(param);
                imgView[i].setScaleType(ImageView.ScaleType.FIT_XY);
                imgView[i].setAdjustViewBounds(true);

                // Relative image names get prefix_img; a name containing "http" anywhere is used
                // as given.
                if (item.getModel()[i].getLeadGraphicURL().indexOf("http") == -1) {
                    UrlImageViewHelper.setUrlDrawable(imgView[i], prefix_img + item.getModel()[i].getLeadGraphicURL());
                } else {
                    UrlImageViewHelper.setUrlDrawable(imgView[i], item.getModel()[i].getLeadGraphicURL());
                }

                holder.pager.addView(imgView[i]);

                navView[i] = new ImageView(context);
                LinearLayout.LayoutParams nparam = new LinearLayout.LayoutParams(margin, margin);
                nparam.setMargins(margin / 4, 0, margin / 4, 0);
                navView[i].setLayoutParams(nparam);
                navView[i].setScaleType(ImageView.ScaleType.FIT_XY);
                navView[i].setAdjustViewBounds(true);
                navView[i].setImageResource(R.drawable.nav_btn_1);
                holder.nav_bar.addView(navView[i]);
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Banner rows keep a 640:210 ratio to the screen width; e.g. 1080 px wide gives
            // 1080*210/640 = 354 px after integer division.
            int _height = (display.getWidth() * 210) / 640;

            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _height));

        } else {
            holder.pager.setVisibility(View.GONE);
            holder.nav_bar.setVisibility(View.GONE);

            holder.title.setText(item.getTitle());
            holder.sub_title.setText(item.getMessageDesc());
            holder.desc.setText(item.getShortDesc());

            // Send time is read as yyyy-MM-dd HH:mm:ss; a null, empty or unparsable value leaves
            // the time text unset, and a parse failure is only printed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                if (item.getSendDateTime() != null && item.getSendDateTime().length() > 0) {
                    Date date = sdf.parse(item.getSendDateTime());
                    holder.time.setText(timeago.timeAgo(date.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Pinned items skip the switch and keep the layout's icon. Types 1, 5 and 9 share the
            // message icon, 99 blanks the icon, arrows and texts, and any unlisted type gets the
            // alert icon.
            if (!item.isIsPinToTop()) {
                switch (item.getMessageTypeId()) {
                case 0:
                    holder.noti_img.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_inbox_annoucement));
                    break;

                case 1:
                    holder.noti_img.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_inbox_message));
                    break;

                case 99:
                    holder.noti_img.setImageDrawable(null);
                    holder.gonext.setVisibility(View.GONE);
                    holder.gonext_group.setVisibility(View.INVISIBLE);
                    holder.title.setText("");
                    holder.sub_title.setVisibility(View.GONE);
                    holder.desc.setVisibility(View.GONE);
                    break;

                case 3:
                    holder.noti_img.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_inbox_promotion));
                    break;

                case 5:
                    holder.noti_img.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_inbox_message));
                    break;

                case 2:
                    holder.noti_img.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_inbox_voicealert));
                    break;

                case 9:
                    holder.noti_img.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_inbox_message));
                    break;
                default:
                    holder.noti_img.setImageDrawable(context.getResources().getDrawable(R.drawable.mkt_icon_inbox_alert));
                    break;
                }

                // Tints the chosen icon with the inbox icon colour; skipped for type 99, whose
                // drawable is null.
                if (holder.noti_img.getDrawable() != null) {
                    Drawable newDrawable = Helper.getColorDrawable(holder.noti_img.getDrawable(), context.getResources().getColor(R.color.inbox_list_ic));
                    holder.noti_img.setImageDrawable(newDrawable);
                }
            }

            // A grouping wording that is non-empty and not the literal text "null" marks a group:
            // the group arrow replaces the single arrow, and the unread marker shows when batchNo
            // is above 0.
            if (item.getGroupingWording() != null && item.getGroupingWording().length() > 0 && !item.getGroupingWording().equals("null")) {
                holder.gonext.setVisibility(View.INVISIBLE);
                holder.gonext_group.setVisibility(View.VISIBLE);
                if (item.getBatchNo() > 0) {
                    holder.unread_img.setVisibility(View.VISIBLE);
                } else {
                    holder.unread_img.setVisibility(View.GONE);
                }
            }

            // Comes after the grouping step, so a read item is faded to 60% and loses the unread
            // marker even when the group step showed it.
            if (item.isIsRead()) {
                holder.main_lay.setAlpha(.60f);
                holder.unread_img.setVisibility(View.GONE);
            }
        }

        return row;
    }

    /**
     * Passes the next and next-group arrow drawables through Helper.getColorDrawable with the
     * inbox icon colour.
     */
    private void initIconColor() {
        Drawable d1 = context.getResources().getDrawable(R.drawable.mkt_icon_inbox_next);
        Helper.getColorDrawable(d1, context.getResources().getColor(R.color.inbox_list_ic));

        Drawable d2 = context.getResources().getDrawable(R.drawable.mkt_icon_inbox_nextgroup);
        Helper.getColorDrawable(d2, context.getResources().getColor(R.color.inbox_list_ic));
    }

    /**
     * View references of one row; a new one is made on each getView call and the holder field
     * keeps only the latest.
     */
    public class Holder {
        private ViewFlipper pager;
        private RelativeLayout main_lay;
        private ImageView noti_img;
        private TextView title;
        private TextView sub_title;
        private TextView desc;
        private TextView time;
        private ImageButton gonext;
        private ImageButton gonext_group;
        private LinearLayout sub_lay;
        private LinearLayout nav_bar;
        private View unread_img;
    }
}
