/*
 * Plays short sounds and vibrates the device. Resource ids go through one static SoundPool that
 * plays each sample as soon as it finishes loading. File paths go through a MediaPlayer that
 * releases itself when playback ends.
 */
package com.dalrator.sdk.system;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;

import com.dalrator.sdk.tools.AyLog;

import java.io.File;

public class DalratorSoundMessage {

	private static SoundPool notificationMediaplayer;
	
	public static void playSoundWithSoundPool(Context context, int id){
		// The pool and its load listener are created on first use and shared by all later calls.
		if (notificationMediaplayer == null) {
			notificationMediaplayer = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5); // 创建一个最大流数为3，品质为5的SoundPool对象
			notificationMediaplayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Loading is asynchronous, so playback starts here rather than in the calling
					// method; a non-zero status means the load failed and nothing plays.
					if (status == 0) {
						soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);
					}
				}
			});
		}  
		int rawSourceId = id;  
		int notificationMediaplayerID = -1;  
		// Each call loads the resource again and gets a new sample id, which is only logged.
		notificationMediaplayerID = notificationMediaplayer  
				.load(context, rawSourceId, 1);  
		AyLog.d("DalratorSoundMessage", "notificationMediaplayerID = "+notificationMediaplayerID);  
	}
	
	public static void playSound(Context context, String filePath) {
		MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(filePath)));
		// create returns null when the file cannot be prepared, and in that case the call does
		// nothing.
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}
	
	public static void playSound(Context context, int id){
		playSoundWithSoundPool(context, id);
	}
	
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
