/*
 * Lists the signed-in user's past contact requests in a grid and opens a detail screen for the one
 * the user taps. init() runs the view setup, then the preference loading, then the icon tint, and
 * then process(). process() asks ContactServiceModel for the contacts of the stored login id and
 * gives the result to a new ContactAdapter. The item click handler reads from contactDataList,
 * which that update replaces, so grid positions always match the list the adapter was built with.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.ContactAdapter;
import th.ai.norlenia.ctrl.model.ContactModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.service_model.ContactServiceModel;

public class PastContact extends BaseActivity {

	// View
	private GridView contactList;
	private ImageButton menuBack;
	
	// Service
	private ContactServiceModel contactServiceModel;
	
	// Value and data
	private LoginDataModel loginData;
	/**
	 * Starts empty and is replaced wholesale by each successful load; clicks index into whichever
	 * list is current.
	 */
	private ArrayList<ContactModel> contactDataList = new ArrayList<ContactModel>();

	/** Debug */
	public static final String TAG = "PastContact";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mkt_screen_more_pastcontact);

		init();
	}

	@Override
	protected void init() {
		
		initView();
		// The parameters must load after the views exist and before process(), because process()
		// reads loginData.getId().
		initParams();
		
		initIconColor();
		
		process();
		
	}

	/**
	 * Initial view
	 */
	private void initView() {
		contactList = (GridView) findViewById(R.id.contactList);
		menuBack = (ImageButton) findViewById(R.id.menuBack);

		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position maps directly into contactDataList, because the adapter was built
				// from that same list.
				ContactModel contactModel = contactDataList.get(position);
				
				Intent contactDetailsIntent = new Intent(PastContact.this, ContactDetail.class);
				// The numeric id is sent as a String extra, so ContactDetail reads "contactid" as
				// text.
				contactDetailsIntent.putExtra("contactid", "" + contactModel.getId());
				contactDetailsIntent.putExtra("questionText", contactModel.getQuestionText());
				contactDetailsIntent.putExtra("questionDate", contactModel.getQuestionDate());
				startActivityForResult(contactDetailsIntent, 100);
				
			}
		});

		/** Back */
		menuBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 200 on back, the same code that MyProfile's back button returns.
				setResult(200);
				finish();
			}
		});

	}
	
	/**
	 * Initial params
	 */
	private void initParams() {
		this.api = new Api(this);

		/** Preferences data */
		prefs = this.getSharedPreferences(
				getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		
		/** Get login data model from preferences */
		loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
		
		/** Initial service */
		contactServiceModel = new ContactServiceModel(this);
	}
	
	/**
	 * Initial icon color
	 */
	private void initIconColor() {
		Drawable icon = getResources().getDrawable(R.drawable.ic_action_back);
		// The back-arrow drawable and the topbartext02 colour are passed to
		// Helper.getColorDrawable.
		Helper.getColorDrawable(icon, getResources().getColor(R.color.topbartext02));
	}

	@Override
	protected void process() {
		
		/** Login ID */
		int loginId = loginData.getId();
		
		/** Get contact list from service */
		contactServiceModel.getContactList(loginId, new ContactServiceModel.OnGetContactList() {
			
			@Override
			public void onSuccess(ArrayList<ContactModel> pContactList) {
				updateAdapterView(pContactList);
			}
		});
		
	}
	
	/**
	 * Update Adapter to GridView and show data
	 * 
	 * @param pContactList contacts to show
	 */
	private void updateAdapterView(ArrayList<ContactModel> pContactList) {
		
		// The field is reassigned before the adapter is built, so the click handler and the
		// adapter share one list.
		contactDataList = pContactList;
		
		ContactAdapter adapter = new ContactAdapter(this, R.layout.mkt_rows_more_contactlist, contactDataList);
		contactList.setAdapter(adapter);
		
	}
}
