package th.ai.norlenia.mainpage.news;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseActivity;

/**
 * Plays one or more videos, given as a comma-separated "url" extra, one after another in a
 * VideoView with standard media controls. index and stopPosition are saved with the instance state
 * and read back in onCreate before init. A recreated screen therefore resumes the same clip at the
 * same position. Touching the video toggles a top bar with a back button, which hides itself three
 * seconds after it is shown.
 */
public class NewsVideo extends BaseActivity implements MediaPlayer.OnPreparedListener {

	private VideoView videoView;
	private RelativeLayout topBar;
	private ImageButton menuBack;
	private String [] url;
	private int index = 0;
	private int stopPosition = 0;
	
	private ProgressBar circleProgress;
	
	MediaController mediaController;
	/**
	 * Acts as a token for the latest showing; a pending hide acts only while tsLong is still the
	 * same object.
	 */
	Long tsLong; // This is when the top bar was last shown.
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			stopPosition = savedInstanceState.getInt("position");
			index = savedInstanceState.getInt("index");
		}
			
		
		setContentView(R.layout.ksec_news_video);
		
		init();
	}

	@Override
	protected void init() {
		params = getIntent().getExtras();
		
		menuBack = (ImageButton) findViewById(R.id.menuBack);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		videoView = (VideoView)findViewById(R.id.videoView01);
		circleProgress = (ProgressBar)findViewById(R.id.circleProgress);
		
		menuBack.setOnClickListener(this);
		
		// An extra of "a,b" yields two clips, played in that order.
		url = params.getString("url", "").split(",");
	
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		
		videoView.setVideoURI(Uri.parse(url[index]));
		videoView.seekTo(stopPosition);
		videoView.start();
		videoView.setOnPreparedListener(this);
		videoView.setOnTouchListener(this);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// After the last clip nothing new is loaded, so playback simply ends.
				if(index + 1 < url.length){
					index++;
					videoView.setVideoURI(Uri.parse(url[index]));
					videoView.start();
				}
			}
		});
		showWithAutoHide();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.videoView01){
			toggleTopBar();
		}
		
		return super.onTouch(v, event);
	}
	
	private void toggleTopBar(){
		if (this.mediaController.isShowing()){
			this.topBar.setVisibility(View.GONE);
		}else{
			showWithAutoHide();
		}
	}
	
	private void showWithAutoHide(){
		// Each call stores a fresh boxed value, and the == test compares identity. If the bar is
		// shown at t and again at t+1000, the first hide at t+3000 finds a different token and
		// does nothing, while the second hides the bar at t+4000.
		final Long shownAt = tsLong = System.currentTimeMillis();
		this.topBar.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tsLong == shownAt){
					topBar.setVisibility(View.GONE);
				}
			}
		}, 3000);
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.menuBack){
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  // The position is read before the pause, so the saved value is where playback actually was.
	  stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
	  videoView.pause();
	  savedInstanceState.putInt("index", index);
	  savedInstanceState.putInt("position", stopPosition);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The spinner stays until the first clip is ready; later clips do not show it again.
		circleProgress.setVisibility(View.GONE);
		
	}

}
