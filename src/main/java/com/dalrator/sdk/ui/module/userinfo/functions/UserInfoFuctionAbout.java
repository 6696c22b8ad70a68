/*
 * Row "关于我们" that opens a dialog with the app name from R.string.app_name and the package's
 * versionName. The dialog has one button that only closes it.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalrator.sdk.engine.ResourceRegistry;

/** "关于我们": shows the app's name and version. */
public class UserInfoFuctionAbout extends UserInfoFuctionMain {

	public UserInfoFuctionAbout(Context context) {
		super(context, "关于我们", "R.drawable.userinfo_fuction_about");
	}

	@Override
	public void displayNextUi() {
		String appName = context.getString(ResourceRegistry.getResourceId("R.string.app_name"));
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A null versionName and a failed package lookup both leave the version empty, so the
			// dialog then shows "版本 " with nothing after it.
			version = info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(context).setTitle(fuctionName)
				.setMessage(appName + "\n版本 " + version)
				.setPositiveButton("确定", null).show();
	}
}
