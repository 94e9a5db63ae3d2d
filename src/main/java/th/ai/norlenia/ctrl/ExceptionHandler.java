/*
 * Handles any exception no code has caught: it prints the trace, closes the app's activities,
 * opens ExceptionOccurPage and then ends the process. The constructor reads the saved login record
 * and builds a CrashlyticsUtil from it.
 */
package th.ai.norlenia.ctrl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.util.List;

import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.CrashlyticsUtil;
import th.ai.norlenia.mainpage.ExceptionOccurPage;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private SharedPreferences sharedPreferences;
	private Context context;
	private LoginDataModel loginDataModel;
	private CrashlyticsUtil crashlyticsUtil;

	public ExceptionHandler(Context context) {
		this.context = context;
		this.sharedPreferences = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);

		Gson gson = new Gson();
		this.loginDataModel = gson.fromJson(sharedPreferences.getString("loginData", ""), LoginDataModel.class);
		this.crashlyticsUtil = new CrashlyticsUtil(context, this.loginDataModel);
	}

	public void uncaughtException(Thread t, Throwable e) {
		e.printStackTrace();
		// Activities are closed before the error page starts, so the page is not stacked on top of
		// the screen that failed.
		this.clearAllActivity();
		Intent intent = new Intent(context, ExceptionOccurPage.class);
		context.startActivity(intent);

		// Ends the process after the page is launched, so no state from the failed run survives.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
  	}

	private void clearAllActivity() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.clearOnLollipop();
		}
		else {
			this.clearOnPreLollipop();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void clearOnLollipop() {
		ActivityManager manager = (ActivityManager) this.context.getSystemService(
				Activity.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
		for (ActivityManager.AppTask task : appTasks) {
			task.finishAndRemoveTask();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void clearOnPreLollipop() {
		// On older releases the context has to be an Activity; finishAffinity closes it together
		// with the activities below it in the same task.
		Activity activity = (Activity) this.context;
		activity.finishAffinity();
	}
}
