/*
 * Provides a compound button that requests an SMS verification code for a phone number, then shows
 * a countdown before it can be pressed again. A click asks the SMSBtnListener for the number,
 * checks that it is 11 digits, and runs TelLoginGetpsdTask. That task posts the number off the UI
 * thread and, back on it, shows a toast for each outcome. On success the Handler runs a 120-step
 * countdown that rewrites the button text once per second, and resetBtn then restores the label
 * and calls checkOver. The listener must be set, and the view inflated from XML so that init has
 * run, before any click.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Tel_Login;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.IsNumeric;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeForSMSButton extends LinearLayout {
    Context context;
    TextView_Login send;
    LinearLayout layout;
    ProgressBar bar;

    public GetCodeForSMSButton(Context context) {
        super(context);
        this.context = context;

    }

    public GetCodeForSMSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    String name;
    int w_btn;

    /**
     * Seconds left in the countdown; each tick decrements it and resetBtn restores it to 120.
     */
    int recLen = 120;
    String s = " 秒";
    /**
     * Set by stopTimer so that a tick still queued in the handler is dropped; sendTimerPost clears
     * it again.
     */
    boolean stop = false;

    /**
     * Drives the countdown on the thread that created the view: each message 1 decrements recLen,
     * shows it followed by suffix s, and reposts itself one second later until recLen reaches
     * zero. Example: starting at 120, the first tick shows 119 plus the suffix, and the tick that
     * takes recLen from 1 to 0 shows 0 and then calls resetBtn.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Returning here without reposting is what ends the chain of ticks after stopTimer.
            if (stop)
                return;
            switch (msg.what) {
            case 1:
                recLen--;
                GetCodeForSMSButton.this.send.setText(recLen + s);
                if (recLen > 0) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);// send message
                } else
                    resetBtn();
                break;
            }
            super.handleMessage(msg);
        }

    };
    boolean isRequesting = false;

    /**
     * Cancels the countdown from outside and restores the button at once.
     */
    public void stopTimer() {
        stop = true;
        resetBtn();
    }

    /**
     * Shared end state for a finished and a cancelled countdown; it calls btnListener without a
     * null check, so a listener must already be set.
     */
    final void resetBtn() {
        btnListener.checkOver();
        GetCodeForSMSButton.this.send.setEnabled(true);
        GetCodeForSMSButton.this.send.setText(name);
        recLen = 120;
    }

    /**
     * Starts the countdown: the button is disabled so it cannot request again, and the first tick
     * arrives after 200 ms rather than a full second.
     */
    private void sendTimerPost() {
        stop = false;
        if (send.isEnabled()) {

            send.setEnabled(false);
        }
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 200);// send message

    }

    /**
     * Keeps the label in name so resetBtn can restore it after the countdown; send is assigned
     * only in init, so this must be called after inflation.
     */
    public void setText(String name) {
        this.name = name;
        send.setText(name);
    }

    /**
     * 调用findViewById指定id的View之前调用
     * */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // Child views exist only after inflation, so building the inner layout here is what makes
        // send and bar usable.
        init();
    }

    String phoneNumber;

    /**
     * Inflates the inner layout, styles the text button, hides the progress bar and wires the
     * click that starts a request.
     */
    private void init() {
        layout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.login_for_china_code_btn"), null);
        addView(layout);
        bar = (ProgressBar) layout.findViewById(ResourceRegistry.getResourceId("R.id.login_for_china_getcodebar"));
        // The whole control is a quarter of the screen width, for example 270 px on a 1080 px
        // screen.
        w_btn = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        send = (TextView_Login) layout.findViewById(ResourceRegistry.getResourceId("R.id.login_for_china_getcodebtn"));
        layout.setLayoutParams(new LayoutParams(w_btn, LayoutParams.WRAP_CONTENT));
        send.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 17 is Gravity.CENTER.
        layout.setGravity(17);
        send.setTextSize(MousekeTools.getRightSize(12, 0, 0));
        send.setTextColor(Color.WHITE);
        send.setSingleLine();// 不挤压 保持在一行
        bar.setVisibility(View.GONE);

        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener supplies the number to send, so it must be set before the first
                // click.
                phoneNumber = btnListener.onClick();
                // A null, empty or badly formed number stops here with a toast, and checkOver
                // tells the listener the attempt ended without any request being sent.
                if (phoneNumber == null || phoneNumber.equals("") || !checkEditPhoneRight(phoneNumber)) {
                    btnListener.checkOver();
                    Toast.makeText(context,
                            MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._enter_right_phone_")),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new task is created for each click, since an AsyncTask instance can execute
                // only once.
                TelLoginGetpsdTask getCode = new TelLoginGetpsdTask(phoneNumber, context);
                getCode.execute();

            }

        });

    }

    /**
     * Accepts exactly 11 characters that IsNumeric accepts; "12345" fails on length alone.
     */
    final boolean checkEditPhoneRight(String phone) {
        if (IsNumeric.isNumeric(phone) && phone.length() == 11)
            return true;
        else
            return false;
    }

    SMSBtnListener btnListener;

    public void setSMSBtnListener(SMSBtnListener btnListener) {
        this.btnListener = btnListener;
    }

    /**
     * Sends the number to the configured SMS-code URL in doInBackground and handles the reply on
     * the UI thread in onPostExecute.
     */
    class TelLoginGetpsdTask extends AsyncTask<String, Void, AyResponse> {
        String phone;
        String getPsdUrl;
        Context context;

        public TelLoginGetpsdTask(String phone, Context context) {
            this.phone = phone;
            this.context = context;
        }

        @Override
        protected AyResponse doInBackground(String... params) {
            getPsdUrl = DalratorConfSetting.CR_Get_SmsCode;
            HttpPost httpPost = new HttpPost(getPsdUrl);
            // Req_Tel_Login writes the phone number into the POST before MousekeTools sends it.
            Req_Tel_Login tel_Login = new Req_Tel_Login(phone);

            tel_Login.processHttpParams(httpPost, null);
            return MousekeTools.sendRequest(httpPost, context);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible from here until onPostExecute hides it.
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(AyResponse res) {
            super.onPostExecute(res);
            bar.setVisibility(View.GONE);
            isRequesting = false;
            // A non-zero result code on the response counts as a failed send, and the body is not
            // parsed.
            if (res.getResultCode() != 0) {
                if (btnListener != null)
                    btnListener.checkOver();

                Toast.makeText(
                        context,
                        MousekeTools.getTextFromResId(context,
                                ResourceRegistry.getResourceId("R.string._short_send_failure_")), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(res.getContent());

                // The body's "result" field selects the outcome: 0 sent, 1 already sent, 2 invalid
                // number, anything else failure. Only case 0 starts the countdown.
                switch (jsonObject.getInt("result")) {
                case sendMsmSuccess:
                    Toast.makeText(context,
                            MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._short_code_send_notes_")),
                            Toast.LENGTH_SHORT).show();
                    sendTimerPost();

                    // checkUser is called only when the reply includes "isNewUser".
                    if (jsonObject.has("isNewUser")) {
                        int newUser;
                        try {
                            newUser = jsonObject.getInt("isNewUser");
                        } catch (Exception e) {
                            // A value that cannot be read as an int counts as a new user, so
                            // checkUser receives true.
                            newUser = isNewUser_yes;
                        }

                        if (null != btnListener) {
                            btnListener.checkUser(newUser == isNewUser_yes);
                        }
                    }
                    break;
                case smsAlreadySend:
                    Toast.makeText(context,
                            MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._short_has_send_")),
                            Toast.LENGTH_SHORT).show();
                    btnListener.checkOver();
                    break;
                case invalidPhoneNumber:
                    Toast.makeText(context,
                            MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._invalid__phone_")),
                            Toast.LENGTH_SHORT).show();
                    if (null != btnListener)
                        btnListener.checkOver();
                    break;

                default:

                    Toast.makeText(
                            context,
                            MousekeTools.getTextFromResId(context,
                                    ResourceRegistry.getResourceId("R.string._short_send_failure_")), Toast.LENGTH_LONG).show();
                    if (null != btnListener)
                        btnListener.checkOver();
                    break;
                }
            } catch (JSONException e) {

                // A body that is not valid JSON, or that lacks "result", is only logged: no toast
                // appears and the listener gets neither checkOver nor checkUser.
                e.printStackTrace();
            }

        }

    }

    /**
     * Callbacks to the host screen: onClick returns the phone number to use, checkOver signals
     * that an attempt or countdown has ended, and checkUser reports whether the server marked the
     * number as a new user.
     */
    public interface SMSBtnListener {
        String onClick();

        void checkOver();

        void checkUser(boolean registFirst);
    }

    /**
     * Values of the reply's "result" and "isNewUser" fields that onPostExecute compares against.
     */
    private final static int sendMsmSuccess = 0;
    private final static int smsAlreadySend = 1;
    private final static int invalidPhoneNumber = 2;
    private final static int isNewUser_yes = 1;
    private final static int isNewUser_no = 0;
}
