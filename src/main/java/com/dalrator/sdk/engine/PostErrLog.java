/*
 * Uploads one saved crash log, then deletes the crash directory. sendErrTask lists the files in
 * the crash folder on external storage, reads the first one, and sends its text to the error info
 * URL with an ErrLogTask. On success the whole directory is deleted, so any other log files in it
 * are removed without being sent. On failure everything stays on disk.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.ErrLogTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PostErrLog {
	static String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/dalrator/" +
            "dalratorCrash";

	public static void sendErrTask(Context context){
		List list = getPathFromSD();
		// Nothing is sent when the folder is missing, cannot be listed or is empty.
		String filePath = ((list != null && list.size() > 0)? (String)list.get(0): null);
		if(filePath != null){
			String errLogString = FileTools.readFromFile(context, filePath);
			ErrLogTask et = new ErrLogTask(context);
			et.setRequestUrl(DalratorConfSetting.CR_Error_Info, errLogString);
			// The tag is the current time in milliseconds followed by "error".
			et.setTag(System.currentTimeMillis()+"error");
			et.setResponseListener(new BaseTask.ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					MousekeTools.deleteFile(new File(imagePath));
				}
				
				@Override
				public void onFailed(String response) {		
				}
			});
			et.executeLast();
		}
	}
	/**
	 * Returns "" for null or empty input and also when encoding throws. Otherwise it returns the
	 * UTF-8 form-encoded string, so "a b" becomes "a+b".
	 */
	public static String toURLEncoded(String value) {  
	    if (value == null || value.equals("")) {  
	        return "";  
	    }  
	    try {  
	        String str = new String(value.getBytes(), "UTF-8");  
	        str = URLEncoder.encode(str, "UTF-8");  
	        return str;  
	    } catch (Exception e) {  
	    }  
	    return "";  
	}

	/**
	 * Returns null, not an empty list, when the folder does not exist or cannot be listed, while
	 * an existing empty folder gives an empty list. Files come in the order listFiles returns
	 * them, which is not guaranteed.
	 */
	private static List getPathFromSD() {
        List<String> imagePathList = new ArrayList<String>();
        File root = new File(imagePath);
        File[] files = root.listFiles();
        if(files != null){
	        for (int i = 0; i < files.length; i++) {
	            imagePathList.add(files[i].getPath());
	        }
	        return imagePathList;
        }
        return null;
    }
	private boolean checkIsImageFile(String fName) {
        boolean isImageFile = false;
        String end = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            isImageFile = true;
        } else {
            isImageFile = false;
        }
        return isImageFile;
    }
	
}
