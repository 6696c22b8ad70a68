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
		if (notificationMediaplayer == null) {
			notificationMediaplayer = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5); // 创建一个最大流数为3，品质为5的SoundPool对象
		}  
		int rawSourceId = id;  
		int notificationMediaplayerID = -1;  
		notificationMediaplayerID = notificationMediaplayer  
				.load(context, rawSourceId, 1);  
		AyLog.d("DalratorSoundMessage", "notificationMediaplayerID = "+notificationMediaplayerID);  
		  
		notificationMediaplayer.play(notificationMediaplayerID, 1f, 1f, 0,  
				0, 1f);           
	}
	
	public static void playSound(Context context, String filePath) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(filePath)));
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
