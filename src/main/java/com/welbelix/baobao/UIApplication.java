package com.welbelix.baobao;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class UIApplication extends Application {

	// The app's folder for photos; it ends with a separator because file names are appended directly.
	public static String mAppPath;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator;
	}
}
