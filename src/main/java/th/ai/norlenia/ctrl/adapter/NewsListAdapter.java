/*
 * Lists news items with a topic, a date and a tinted source icon. The constructor loads the icon
 * mapping class whose name is in the news_icon_mapping string resource. getView asks that mapping
 * for an icon by the lowercased source type and tints it. It also trims the time off dates that
 * end at midnight.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.NewsListModel;
import th.ai.norlenia.ctrl.util.NewsIconMapping;

public class NewsListAdapter extends ArrayAdapter<NewsListModel> {

	int layoutResourceId;
	Context context;
	List<NewsListModel> data = null;

	boolean isWhite = false;

	private NewsIconMapping newsIconMapping;

	public NewsListAdapter(Context context, int layoutResourceId, List<NewsListModel> data) {
		super(context, layoutResourceId, data);

		try {
			// A load or create failure is only printed and leaves newsIconMapping null; getView
			// needs it set.
			newsIconMapping = (NewsIconMapping)Class.forName(context.getResources().getString(R.string.news_icon_mapping)).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		Holder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new Holder();

			holder.newsTopic = (TextView) row.findViewById(R.id.newsTopic);
			holder.newsDate = (TextView) row.findViewById(R.id.newsDate);
			holder.newsSourceImage = (ImageView) row.findViewById(R.id.newsSourceImage);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		final NewsListModel obj = data.get(position);

		holder.newsTopic.setText(obj.getTopic());
		// getSourceType must be non-null since it is lowercased before the lookup.
		Drawable iconDefault= Helper.getColorDrawable(newsIconMapping.getNewsIconFromSourceType(obj.getSourceType().toLowerCase()),
				context.getResources().getColor(R.color.inbox_list_ic));
		holder.newsSourceImage.setImageDrawable(iconDefault);

		// The date must end in a five-character time with one separator before it: for "X 00:00",
		// time is "00:00" and date is "X", so only "X" is shown, and any other time shows the full
		// string. Strings shorter than six characters throw here.
		String time = obj.getDate().substring(obj.getDate().length() - 5,
				obj.getDate().length());
		String date = obj.getDate().substring(0,
				obj.getDate().length() - 6);

		if (time.equals("00:00")) {
			holder.newsDate.setText(date);
		} else {
			holder.newsDate.setText(obj.getDate());
		}

		return row;
	}

	static class Holder {
		TextView newsTopic;
		TextView newsDate;
		ImageView newsSourceImage;
	}

}
