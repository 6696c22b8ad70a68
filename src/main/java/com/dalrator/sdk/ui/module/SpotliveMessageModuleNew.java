/*
 * Shows a feedback form screen and posts what the user types to the server. setAndStart sets the
 * title and calls initMainLayout, which inflates the layout, finds the fields, wires the listeners
 * and fills the optional "way" spinner through initWayList. Spinner entries come from items of the
 * current transaction: wayList holds their titles for WayAdapter, and way_wayCode maps each title
 * to its subtitle. Picking an entry stores that subtitle in currentWayState, which postMSGToServer
 * later sends as "origin" together with the message and email. updateList rebuilds the same lists
 * and refreshes the adapter.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.EmailAddressIslegal;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotliveMessageModuleNew extends SpotliveModule {

    /**
     * Rebuilt on every successful submit and kept only until the next one.
     */
    JSONObject obj1, obj, obj2, obj3;
    JSONArray array1;

    LinearLayout msgMainLayout;
    EditText_Login name, email, phone, message;
    Spinner spinner_way;
    RelativeLayout_Login spinnerLayout, subMit;
    TextView_Login subMit_txt;
    /**
     * Holds "-1" until a spinner entry is selected, so a submit with no selection sends "-1" as
     * origin.
     */
    String currentWayState = "-1";
    ForegroundColorSpan fgcspan;
    /**
     * Red-coloured validation tip, built once in initMainLayout and shown as the email field's
     * error.
     */
    SpannableStringBuilder ssbuilder;
    int ecolor = Color.RED;
    WayAdapter wayAdapter;
    /**
     * Title to subtitle. With duplicate titles the later subtitle overwrites the earlier one,
     * while wayList keeps both entries, so either entry sends the last subtitle.
     */
    Map way_wayCode = new HashMap();
    List wayList = new ArrayList();

    public SpotliveMessageModuleNew(Context context) {
        super(context);
    }

    /**
     * Adds this module's views to the inherited allViewsInLayout list after the base class's own
     * handling has run.
     */
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(msgMainLayout);
        allViewsInLayout.add(email);
        allViewsInLayout.add(name);
        allViewsInLayout.add(phone);
        allViewsInLayout.add(message);
        allViewsInLayout.add(spinner_way);
        allViewsInLayout.add(subMit);
        allViewsInLayout.add(spinnerLayout);
        allViewsInLayout.add(subMit_txt);
    }

    /**
     * When msgFromWeidao is set, super.setAndStart is skipped, so transaction is not assigned
     * here, and initWayList works with whatever transaction already holds. The flag is reset at
     * the end so the next call takes the normal path.
     */
    public void setAndStart(AyTransaction frm) {
        if (UserInfo_weidao.msgFromWeidao == false) {
            super.setAndStart(frm);
            item = MousekeTools.getItemFromItemId(frm.getTransactionId(), frm.getParentId());
            if (item != null) {
                setTitle(item.getTitle());
            }
        } else {
            setTitle(MousekeTools
                    .getTextFromResId(context, ResourceRegistry.getResourceId("R.string._feedback_")));
        }
        initMainLayout();
        UserInfo_weidao.msgFromWeidao = false;
    }

    /**
     * wayAdapter is null until initMainLayout has run, so an early call only rebuilds the lists.
     */
    @Override
    public void updateList() {
        super.updateList();
        initWayList();
        if (wayAdapter != null)
            wayAdapter.notifyDataSetChanged();
    }

    private void initMainLayout() {
        // The span covers the whole tip string, from 0 to its length, so the entire error text is
        // red.
        fgcspan = new ForegroundColorSpan(ecolor);
        String tip = context.getResources().getString(
                ResourceRegistry.getResourceId("R.string.email_is_correct"));
        ssbuilder = new SpannableStringBuilder(tip);
        ssbuilder.setSpan(fgcspan, 0, tip.length(), 0);
        msgMainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
                .getResourceId("R.layout.spotlive_message"), null);
        currentLayout.addView(msgMainLayout, params);
        // Hides the soft keyboard on a click unless the clicked view's id matches one of the four
        // input fields.
        msgMainLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int id = v.getId();
                if (id == ResourceRegistry.getResourceId("R.id.spotlive_message_email_value")
                        || id == ResourceRegistry.getResourceId("R.id.spotlive_message_name_value")
                        || id == ResourceRegistry.getResourceId("R.id.spotlive_message_phone_value")
                        || id == ResourceRegistry.getResourceId("R.id.spotlive_message_context"))
                    ;
                else
                    MousekeTools.hideSoftInputWindow(context);
            }
        });
        spinnerLayout = (RelativeLayout_Login) msgMainLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.spotlive_message_spinner_layout"));
        // spinnerLayout is assigned just above, so this hide takes effect. initWayList then shows
        // the spinner again if it finds any entries.
        hideSpinner();
        // Runs before the adapter exists. WayAdapter reads wayList directly, so it sees this data
        // as soon as it is created.
        initWayList();
        email = (EditText_Login) msgMainLayout.findViewById(ResourceRegistry
                .getResourceId("R.id.spotlive_message_email_value"));
        name = (EditText_Login) msgMainLayout.findViewById(ResourceRegistry
                .getResourceId("R.id.spotlive_message_name_value"));
        phone = (EditText_Login) msgMainLayout.findViewById(ResourceRegistry
                .getResourceId("R.id.spotlive_message_phone_value"));
        message = (EditText_Login) msgMainLayout.findViewById(ResourceRegistry
                .getResourceId("R.id.spotlive_message_context"));
        spinner_way = (Spinner) msgMainLayout.findViewById(ResourceRegistry
                .getResourceId("R.id.spotlive_message_way_context"));
        wayAdapter = new WayAdapter();
        spinner_way.setAdapter(wayAdapter);
        spinner_way.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        subMit = (RelativeLayout_Login) msgMainLayout.findViewById(ResourceRegistry
                .getResourceId("R.id.spotlive_message_submit_layout"));
        subMit_txt = (TextView_Login) msgMainLayout.findViewById(ResourceRegistry
                .getResourceId("R.id.spotlive_message_submit"));
        subMit_txt.setTextColor(ThemeColors.colorWhite);
        // If none of these checks matches, the submit area keeps the background set by the layout.
        if (WuliushijieTools.isSijiOnWuliushijie()) {

            subMit.setBackgroundColor(ThemeColors.colorOrangeRed);
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {

            subMit.setBackgroundColor(ThemeColors.colorCrimson);
        } else if (CurrentApp.currentAppIsYinshuangjie()) {

            subMit.setBackgroundColor(ThemeColors.colorOliveGreen);
        }

        // Returning false lets the touch still reach the EditText for focus and typing. The check
        // only flags an address that is non-empty after trimming and fails isEmail.
        email.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (!email.getText().toString().trim().equals("")) {
                    if (!EmailAddressIslegal.isEmail(email.getText().toString()))
                        email.setError(ssbuilder);
                }
                return false;
            }
        });

        // Touching the message field re-checks the email, so the error appears on the email field
        // as the user moves past it.
        message.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (!email.getText().toString().trim().equals("")) {
                    if (!EmailAddressIslegal.isEmail(email.getText().toString()))
                        email.setError(ssbuilder);
                }
                return false;
            }
        });

        subMit_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both submit targets go through the same AvoidDoubleClick gate.
                if (AvoidDoubleClick.clickAble()) {
                    postMSGToServer();
                }
            }
        });
        subMit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    postMSGToServer();
                }
            }
        });
    }

    /**
     * Sends only if the message is non-empty and the email is either empty or valid. For example,
     * "hi" with "" is sent, "hi" with "a@" is not sent, and "" with anything shows the
     * empty-message toast. The message is not trimmed, so one made only of spaces passes.
     */
    final void postMSGToServer() {
        String msg = message.getText().toString();
        String emailAddress = email.getText().toString();
        if (!"".equals(msg) && ("".equals(emailAddress) || EmailAddressIslegal.isEmail(emailAddress))) {
            obj = new JSONObject();
            obj1 = new JSONObject();
            obj2 = new JSONObject();
            obj3 = new JSONObject();
            array1 = new JSONArray();
            try {
                // item_id is left out when there is no transaction.
                if (transaction != null)
                    obj2.put("item_id", transaction.getTransactionId());
                obj2.put("email", emailAddress);
                obj2.put("origin", currentWayState);
                obj2.put("message", msg);
                // The payload is [{"formname":"message","data":{item_id,email,origin,message}}].
                // The name and phone values are not put into it, although those fields are cleared
                // after sending.
                obj3.put("formname", "message");
                obj3.put("data", obj2);
                array1.put(obj3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AyLog.d("Message", array1.toString());

            // The fields are cleared right after the send call returns, without waiting for any
            // reply.
            MousekeTools.sendToServer(MousekeTools.saveJson(array1.toString(), 1));
            email.setText("");
            message.setText("");
            phone.setText("");
            name.setText("");
        } else {
            // The message check comes first. The email is cleared and flagged only when the
            // message is present and the address is non-empty and invalid.
            if (msg.equals("")) {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                ResourceRegistry.getResourceId("R.string.message_is_not_empty")),
                        Toast.LENGTH_SHORT).show();
            } else if (!EmailAddressIslegal.isEmail(emailAddress)) {
                email.setText("");
                email.setError(ssbuilder);
            }
        }

    }

    /**
     * Clears both collections first so entries are not duplicated on refresh. With no transaction
     * the lists stay empty and the spinner's visibility is left as it was.
     */
    private void initWayList() {
        wayList.clear();
        way_wayCode.clear();
        if (transaction != null) {
            List items = MousekeTools.getItemsFromType(transaction.getTransactionId(), "10", 0);
            int wayLen = items.size();
            if (wayLen <= 0) {
                hideSpinner();
            } else {
                for (int i = 0; i < wayLen; i++) {
                    Item it = (Item) items.get(i);
                    wayList.add(it.getTitle());
                    way_wayCode.put(it.getTitle(), it.getSubtitle());
                }
                showSpinner();
            }
        }
    }

    /**
     * Null-guarded because updateList can reach here before the layout is inflated.
     */
    private void hideSpinner() {
        if (spinnerLayout != null)
            spinnerLayout.setVisibility(View.GONE);
    }

    private void showSpinner() {
        if (spinnerLayout != null)
            spinnerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the code by the displayed title. Once the adapter has entries, a Spinner normally
     * selects position 0 and calls this, so currentWayState usually becomes the first entry's
     * subtitle.
     */
    private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView parent, View v, int position, long id) {
            String way = parent.getItemAtPosition(position).toString();
            currentWayState = (String) way_wayCode.get(way);
        }

        @Override
        public void onNothingSelected(AdapterView arg0) {
        }

    }

    /**
     * Reads wayList live, so any change to the list must be followed by notifyDataSetChanged, as
     * updateList does.
     */
    class WayAdapter extends BaseAdapter {
        int txtPad = 0;

        public WayAdapter() {
            // The cast applies before the doubling. If getRightSize returns 5.7, this gives 5 * 2
            // = 10 pixels.
            txtPad = (int) MousekeTools.getRightSize(5.0F, 4.0F, 6.0F) * 2;
        }

        @Override
        public int getCount() {
            return wayList.size();
        }

        @Override
        public Object getItem(int position) {
            return wayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is a bare TextView whose tag holds its ViewHolder, and recycled rows get
            // their holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.way = new TextView(context);
                holder.way.setPadding(txtPad, txtPad, txtPad, txtPad);
                holder.way.setSingleLine();
                holder.way.setEllipsize(TextUtils.TruncateAt.END);
                convertView = holder.way;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.way.setText((CharSequence) wayList.get(position));
            return convertView;
        }

    }

    /**
     * Holds the single TextView used as the whole row view of WayAdapter.
     */
    class ViewHolder {
        TextView way;
    }

}
