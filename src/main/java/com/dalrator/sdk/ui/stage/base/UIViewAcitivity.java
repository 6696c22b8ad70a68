/*
 * Main stage activity. It reads which module to show from the "next_ui" preferences, has the
 * engine build that module and makes it the content view. It then starts the module with a
 * transaction built from the stored item and parent ids. Resume, pause, Back and child-activity
 * results (picker, camera, crop and others) are forwarded to the module, and a payment result in
 * any returned intent is shown in a dialog. On destroy it clears the config callback, cancels
 * image loads, stops the transaction's async work and recycles the module.
 */
package com.dalrator.sdk.ui.stage.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;

public class UIViewAcitivity extends DalratorActivity implements
        DalratorStageDelegate {

    /**
     * Null until initMainUi builds it and again after onDestroy; the result handlers in
     * onActivityResult expect it to be set.
     */
    public SpotliveModule spotliveModule;

    private Long itemId, parentId, spotLayout;
    private int type;
    private String theme;

    private AyTransaction transaction;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MousekeTools.setConfigCallback((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE));

        // The preferences are opened once and kept in a static field on the engine, so later
        // activities read the same store.
        if (SpotLiveEngine.userInfo == null) {
            SpotLiveEngine.userInfo = getSharedPreferences("next_ui", MODE_PRIVATE);
        }
        // Missing keys default to type 0, ids of 0 and an empty theme.
        type = SpotLiveEngine.userInfo.getInt("type", 0);
        itemId = SpotLiveEngine.userInfo.getLong("itemId", 0l);
        theme = SpotLiveEngine.userInfo.getString("theme", "");
        spotLayout = SpotLiveEngine.userInfo.getLong("spotlayout", 0l);
        parentId = SpotLiveEngine.userInfo.getLong("parentId", 0l);

        // The activity is pushed onto the shared ActivityStack; onKeyDown removes the last entry
        // when the module does not handle Back.
        ActivityStack.push(this);

        if (SpotLiveEngine.instance != null) {
            // The condition is equivalent to type != 7 || viewOnHomePage: type 7 keeps its
            // orientation free unless that setting is on, and every other type is locked to
            // portrait.
            if (type != 7 ||
                    (type == 7 && DalratorConfSetting.viewOnHomePage)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            transaction = new AyTransaction(itemId, parentId);
            // The theme string doubles as the layout number: "12" gives 12, while "" or
            // non-numeric text keeps the default of 2.
            long layout = 2;
            if (theme != null) {
                try {
                    layout = Long.parseLong(theme);
                } catch (Exception e) {
                }
            }
            transaction.setSpotLayout(layout);

            // The module is built only when an engine instance exists; otherwise spotliveModule
            // stays null and the lifecycle hooks skip it.
            initMainUi(savedInstanceState);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and barcode-image picks return a content Uri. The file path comes from the DATA
        // column, or from the Uri's own path when the query returns no cursor.
        if ((requestCode == DazibaoModule.RESULT_LOAD_IMAGE || requestCode == DazibaoModule.RESULT_DECODE_IMAGE_ZXING)
                && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String theImagePath = null;
            if (null == cursor)
                theImagePath = selectedImage.getPath();
            else {
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor
                            .getColumnIndex(filePathColumn[0]);
                    theImagePath = cursor.getString(columnIndex);
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            // If the column lookup throws, the path stays null and no message is sent.
            if (theImagePath != null) {
                spotliveModule.sendInitImageMessage(theImagePath);
            }
        } else if (requestCode == DazibaoModule.RESULT_TAKE_PHOTO
                && resultCode == Activity.RESULT_OK) {
            // The camera result carries the saved file path as an extra rather than as a Uri.
            final String path = data.getStringExtra(DalratorCamera.ImagePath);
            spotliveModule.sendInitImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_CropImage
                && resultCode == Activity.RESULT_OK) {
            // Cropped images use their own crop message; the request codes below each forward one
            // string extra through the init-image message.
            final String path = data.getStringExtra("after_crop_image");
            spotliveModule.sendCropImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_Address_info
                && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("addressInfo");
            spotliveModule.sendInitImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_Common_Route
                && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("commonRoute");
            spotliveModule.sendInitImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_Suyun_Time
                && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("time_choosed");
            spotliveModule.sendInitImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_posting_success
                && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("post_result");
            spotliveModule.sendInitImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_MM_choose_city
                && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("WLSJ_chooseAddress");
            spotliveModule.sendInitImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_MM_choose_kind
                && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("MM_chooseKind");
            spotliveModule.sendInitImageMessage(path);
        } else if (requestCode == DazibaoModule.RESULT_MM_choose_location
                && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("MM_choosePoint");
            spotliveModule.sendInitImageMessage(path);
        }

        // Checked for every returned intent whatever the request code; a missing extras bundle
        // throws inside the try and is ignored.
        if (data != null) {
            try {
                String _msg = "";
                String str = data.getExtras().getString("pay_result");
                // Any other non-empty value still shows the dialog, but with an empty message.
                if (str != null && !str.equals("")) {
                    if (str.equalsIgnoreCase("success")) {
                        _msg = "支付成功！";
                    } else if (str.equalsIgnoreCase("fail")) {
                        _msg = "支付失败！";
                    } else if (str.equalsIgnoreCase("cancel")) {
                        _msg = "用户取消了支付";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("支付结果通知");
                    builder.setMessage(_msg);
                    builder.setInverseBackgroundForced(true);

                    builder.setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();
                }
            } catch (Exception ignored) {
            }

        }

    }

    @Override
    public SpotliveModule getModuleLayout() {
        return spotliveModule;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed. The module first tries its own navigation, and only when it
            // returns false, or no module exists, is ActivityStack.removeLast called.
            if (spotliveModule == null || !spotliveModule.goBack()) {
                ActivityStack.removeLast();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initMainUi(Bundle savedInstanceState) {
        // The engine picks the module from type, theme and layout; a null result leaves the
        // activity with no content view.
        spotliveModule = SpotLiveEngine.instance.makeModuleTypeInstance(type, theme, spotLayout, this);
        if (spotliveModule == null)
            return;
        // Setup runs in this order: saved state, tag, content view, UI init. setAndStart comes
        // last, after the module is attached and its UI is built.
        spotliveModule.setSavedInstanceState(savedInstanceState);
        spotliveModule.setTaskTag(taskTag);

        setContentView(spotliveModule);

        spotliveModule.initSpotliveModuleUi();
        spotliveModule.setAndStart(transaction);
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        // The module resumes before the base onResume, which restarts the Home watcher and may
        // show the switch dialog.
        if (spotliveModule != null)
            spotliveModule.spotliveOnResume();
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
        if (spotliveModule != null)
            spotliveModule.spotliveOnPause();
    }

    protected void onDestroy() {
        // The callback is cleared before super.onDestroy, which deletes this activity's tagged
        // tasks.
        MousekeTools.setConfigCallback(null);

        super.onDestroy();

        SpotliveImageView.cancelAllTasks();
        if (SpotLiveEngine.instance != null && transaction != null) {
            // Types 100020 and 100021 leave their transaction's async task running; every other
            // type stops it.
            if (type != 100020
                    && type != 100021)
                SpotLiveEngine.instance.stopAsyncTask(transaction);
        }

        if (spotliveModule != null) {
            spotliveModule.ayRecycle();
            spotliveModule = null;
        }

        if (transaction != null) {
            transaction = null;
        }
    }

}
