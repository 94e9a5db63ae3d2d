/*
 * Asks whether the user already has an account. Yes opens VerifyAccount, No opens
 * CreateDemoActivity, and the back button simply closes the screen.
 */
package th.ai.scbs.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class HasSCBSAccout extends BaseActivity {

	Button btn_yes, btn_no;
	ImageButton menuBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_login_has_account);
		this.init();
	}

	@Override
	protected void init() {
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_no = (Button) findViewById(R.id.btn_no);
		menuBack = (ImageButton) findViewById(R.id.menuBack);

		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		menuBack.setOnClickListener(this);

		initIconColor();
	}

	/**
	 * The tinting result from Helper.getColorDrawable is not kept.
	 */
	private void initIconColor() {
		Drawable back_icon_01 = getResources().getDrawable(R.drawable.ic_action_back);

		// change ic color
		Helper.getColorDrawable(back_icon_01, getResources().getColor(R.color.topbartext02));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// Each choice finishes this screen right after starting the next one with request code
			// 200, so this question is not left on the back stack.
			startActivityForResult(new Intent(this, VerifyAccount.class), 200);
			finish();
			break;

		case R.id.btn_no:
			startActivityForResult(new Intent(this, CreateDemoActivity.class), 200);
			finish();
			break;

		case R.id.menuBack:
			this.finish();
			break;
		}
	}
}
