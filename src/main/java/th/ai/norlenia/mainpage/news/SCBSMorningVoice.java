/*
 * Streams one audio file from a fixed address, with play and pause buttons, a seek bar and an
 * elapsed/total time label. The player is built in onResume through init and released in onPause,
 * so each return to the screen starts loading from the beginning. playMp3 prepares the stream
 * asynchronously, and onPrepared starts playback and the once-a-second onEverySecond ticker.
 * Buffering updates set the limit that user seeks must stay under. The ticker reschedules only
 * while the player is playing, so it stops by itself after a pause or onCompletion.
 */
package th.ai.norlenia.mainpage.news;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.io.IOException;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class SCBSMorningVoice extends BaseActivity implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener  {

	private ImageButton back, play, stop;
	private TextView pageTitle, mMediaTime;
	private SeekBar progressBar;
	private MediaPlayer mediaPlayer;
	private LinearLayout progressBarLay;
	private boolean playPause;
	/**
	 * current is the last playback position in milliseconds; maxLoadedPerc is the latest buffered
	 * percentage, from 0 to 100.
	 */
	private int current = 0, maxLoadedPerc = 0;
	private boolean running = true;
	private LoginDataModel loginData;
	/**
	 * Total length in milliseconds; it is zero until onPrepared sets it.
	 */
	private int duration = 0;
	private String link = "http://cms.brokerage.example/investment/th/sound/today.mp3";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_advisor_voice);
	}
	
	@Override
	protected void onResume() {
	    // init runs on every resume because onPause releases the player and sets it to null.
	    init();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// Release frees the native player, and the field is set to null so the ticker and
			// later checks see no player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		super.onPause();
	}

	@Override
	protected void init() {
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		mediaPlayer = new MediaPlayer();
		
		loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
		
		back = (ImageButton) findViewById(R.id.menuBack);
		pageTitle = (TextView) findViewById(R.id.pageTitle);
		progressBar = (SeekBar) findViewById(R.id.progressBar);
		progressBarLay = (LinearLayout) findViewById(R.id.progressBarLay);
		play = (ImageButton) findViewById(R.id.play);
		stop = (ImageButton) findViewById(R.id.stop);
		mMediaTime = (TextView) findViewById(R.id.mediaTime);
				
		pageTitle.setText("Morning Voice");
		
		back.setOnClickListener(this);
		play.setOnClickListener(this);
		stop.setOnClickListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					if (progress > 0){
						try{
							// The bar's range is the duration in milliseconds, so this gives a
							// percentage. Progress 30000 of a 120000 duration gives 3000000 /
							// 120000 = 25, and the seek happens only if more than 25 percent is
							// buffered. A zero duration throws here, and the catch below logs it.
							int secondPerc = progress * 100;
							Helper.log(4, "s", ((secondPerc / duration)) + " > " +current+", "+progress+", "+duration);
							// only seek within the already buffered part
							if (maxLoadedPerc > (secondPerc / duration)){
								mediaPlayer.seekTo(progress);
								updateTime();
							}
							
						}catch(Exception e){
							Helper.log(4, "tag", e.getMessage());
						}
					} 
				}
			}
		});
		
		playMp3(link);
		
	}
	
	public void playMp3(String url){
		// reset returns the player to the idle state so a data source can be set.
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(this);
			// prepareAsync returns at once; playback begins in onPrepared when the stream is
			// ready.
			mediaPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		   
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// The guard keeps a second prepared callback from restarting a stream that is already
		// playing.
		if(!mediaPlayer.isPlaying()) {
			duration = mediaPlayer.getDuration();
			mediaPlayer.start();
			play.setVisibility(View.GONE);
			stop.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			// Max and progress are both in milliseconds, matching getCurrentPosition.
			progressBar.setMax(mp.getDuration());
			progressBar.postDelayed(onEverySecond, 1000);
			
		}
		
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.stop();
		}
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		play.setVisibility(View.VISIBLE);
		stop.setVisibility(View.GONE);
		
	}
	

	private Runnable onEverySecond = new Runnable() {
		public void run() {
			
			// Each tick moves the progress to the current position. The next tick is posted only
			// while playing, so the loop ends on pause or completion.
			if(running && mediaPlayer!= null) {
				progressBar.setProgress(mediaPlayer.getCurrentPosition());
			}
			
			if(running && mediaPlayer!= null) {
				  if(mediaPlayer.isPlaying()) {
					  progressBar.postDelayed(onEverySecond, 1000);
					  updateTime();
				  } 
			}
		}
	};
	
	private void updateTime(){
		do {

			current = mediaPlayer.getCurrentPosition();
			System.out.println("duration - " + duration + " current- " + current);

			// For example, a duration of 185000 gives 03:05 and a current position of 65000 gives
			// 01:05, shown as "01:05 / 03:05". The hour fields appear only when the total is an
			// hour or more.
			int second = (duration / 1000) % 60;
			int minute = (duration / (1000 * 60)) % 60;
			int hour = (duration / (1000 * 60 * 60)) % 24;

			int currentSecond = (current / 1000) % 60;
			int currentMinute = (current / (1000 * 60)) % 60;
			int currentHour = (current / (1000 * 60 * 60)) % 24;

			if (hour == 0) {
				mMediaTime.setText(String.format("%02d:%02d / %02d:%02d", currentMinute,currentSecond, minute,second));
			} else {
				mMediaTime.setText(String.format("%02d:%02d:%02d / %02d:%02d:%02d", currentHour,currentMinute,currentSecond, hour, minute,second));
			}
			try {
				Log.d("Value: ",String.valueOf(current * 100 / duration));
				if(progressBar.getProgress() >= 100) {
					break;
				} 
			} catch(Exception e) {
			}
		} while(false); 
	}
	
			

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBack:
			finish();
			break;
		case R.id.play:
			play.setVisibility(View.GONE);
			stop.setVisibility(View.VISIBLE);
			try {
				// After onCompletion has stopped the player, prepare is required before start.
				// After a pause, prepare throws IllegalStateException, which is caught, so start
				// resumes from the paused position.
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    mediaPlayer.start();
		    progressBar.postDelayed(onEverySecond, 1000);
			break;
		case R.id.stop:
			play.setVisibility(View.VISIBLE);
			stop.setVisibility(View.GONE);
			if(mediaPlayer != null) {
				// Pausing does not cancel the ticker; its next run sees the player not playing and
				// stops rescheduling.
				mediaPlayer.pause();
			}
			break;
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Helper.log(4, "tag", "message : " + percent);
		// The seek bar listener compares against this percentage before it allows a seek.
		maxLoadedPerc = percent;
		progressBar.setSecondaryProgress(percent);
	}
}
