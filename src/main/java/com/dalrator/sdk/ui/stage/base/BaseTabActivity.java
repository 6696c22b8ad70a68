/*
 * A tab-hosting base activity that stamps each instance with a creation-time tag. It also lets
 * subclasses switch the app locale and store that choice.
 */
package com.dalrator.sdk.ui.stage.base;

import android.app.TabActivity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.Locale;

public class BaseTabActivity extends TabActivity {
    public String taskTag;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is the creation time in milliseconds, written as a decimal string, so two
        // instances created in the same millisecond get the same tag.
        taskTag = System.currentTimeMillis() + "";
    }

    protected void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only the exact string "en" selects English; any other value, including "EN", falls back
        // to Simplified Chinese.
        if (language.equals("en")) {
            configuration.locale = Locale.ENGLISH;
        } else {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        }
        resources.updateConfiguration(configuration, dm);

        PreferenceUtil.commitString("language", language);
    }
}
