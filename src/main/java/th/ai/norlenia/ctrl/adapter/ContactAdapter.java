package th.ai.norlenia.ctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.BR;

import java.util.List;

import th.ai.norlenia.ctrl.model.ContactModel;

/**
 * Rows of the user's past questions. The row layout is a data-binding layout whose viewModel is
 * the row's ContactModel (subject, question text and date).
 */
public class ContactAdapter extends ArrayAdapter<ContactModel> {

	private int layoutResourceId;
	private List<ContactModel> data;

	public ContactAdapter(Context context, int layoutResourceId, List<ContactModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewDataBinding binding = convertView == null
				? DataBindingUtil.inflate(LayoutInflater.from(getContext()), layoutResourceId, parent, false)
				: DataBindingUtil.getBinding(convertView);
		binding.setVariable(BR.viewModel, data.get(position));
		binding.executePendingBindings();
		return binding.getRoot();
	}
}
