/*
 * Lets the user create or edit a saved route made of an ordered list of address entries. The
 * static currentEditRoute chooses the mode: if it is set before construction, its entries are
 * loaded into addressInfos and its title fills the text field; if it is null, two blank entries
 * are created. Tapping a row remembers its position and opens SuyunAddressInfoActivity for a
 * result. The chosen address comes back through sendInitImageMessage and is written into the entry
 * at that remembered position. Saving checks the title and every street, then adds or modifies the
 * route through SuyunRouteManager and closes the screen; ayRecycle resets the static route.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.DalratorDialogManager;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;

import java.util.ArrayList;
import java.util.List;

public class EditRouteModule extends SpotliveModule {

    LinearLayout editRouteLayout;
    EditText_Login routeTitle;
    AyListView addressListView;
    AddressAdapter addressAdapter;
    AyButton addPassBy, saveRoute;
    /**
     * Raw list of SuyunSingleAddressInfo rows. The adapter shows it and the save handler passes it
     * to the route; every change must be followed by setList and notifyDataSetChanged so the rows
     * stay in sync.
     */
    List addressInfos;
    /**
     * Static and shared by every instance, so callers set it before constructing the module to
     * enter edit mode. The save handler assigns a new route to it, and ayRecycle clears it.
     */
    public static SuyunRoute currentEditRoute;
    /**
     * Index of the row tapped most recently; sendInitImageMessage writes the returned address into
     * this index, so a result always lands on the last tapped row.
     */
    int currenClickPosition = 0;
    /**
     * Title, add and save controls use a text size two steps below the window title size.
     */
    int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;

    public EditRouteModule(Context context) {
        super(context);
        addressInfos = new ArrayList();
        if (currentEditRoute != null) {
            // The entries go into a fresh ArrayList, so adding or removing rows here does not
            // change the list returned by getRoute until save calls setRoute.
            for (SuyunSingleAddressInfo si : (List<SuyunSingleAddressInfo>) currentEditRoute.getRoute()) {
                addressInfos.add(si);
            }
        } else {
            // A new route starts with two entries whose street is "", and save rejects blank
            // streets, so both must be filled before the route can be stored.
            SuyunSingleAddressInfo si = new SuyunSingleAddressInfo();
            si.street = "";
            SuyunSingleAddressInfo si2 = new SuyunSingleAddressInfo();
            si2.street = "";
            addressInfos.add(si);
            addressInfos.add(si2);
        }
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Clearing the static route makes the next construction start in new-route mode.
        currentEditRoute = null;
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {

        if (currentEditRoute == null) {
            setTitle("新增常用路线");
        } else {
            setTitle("修改当前路线");
        }

        initMainLayout();

    }

    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        AyLog.d("ActivityResult", "imagePath=>" + imagePath);
        // getSingleInfo builds an address from the returned string. Its fields are copied onto the
        // existing entry instead of replacing it, so the list keeps the same object at that index.
        SuyunSingleAddressInfo ssai = SuyunSingleAddressInfo
                .getSingleInfo(imagePath);
        SuyunSingleAddressInfo tempInfos = (SuyunSingleAddressInfo) addressInfos
                .get(currenClickPosition);
        tempInfos.street = ssai.street;
        tempInfos.lastname = ssai.lastname;
        tempInfos.phone = ssai.phone;
        tempInfos.latitude = ssai.latitude;
        tempInfos.longitude = ssai.longitude;
        tempInfos.street2 = ssai.street2;
        tempInfos.province = ssai.province;
        tempInfos.city = ssai.city;
        tempInfos.district = ssai.district;
        addressAdapter.setList(addressInfos);
        addressAdapter.notifyDataSetChanged();
    }

    private void initMainLayout() {
        editRouteLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.suyun_edit_route"),
                null);
        currentLayout.addView(editRouteLayout, params);

        routeTitle = (EditText_Login) findViewById(
                editRouteLayout,
                ResourceRegistry.getResourceId("R.id.suyun_edit_desc"));
        addressListView = (AyListView) findViewById(
                editRouteLayout,
                ResourceRegistry.getResourceId("R.id.suyun_edit_list"));
        addPassBy = (AyButton) findViewById(
                editRouteLayout,
                ResourceRegistry.getResourceId("R.id.suyun_edit_add"));
        saveRoute = (AyButton) findViewById(
                editRouteLayout,
                ResourceRegistry.getResourceId("R.id.suyun_edit_save"));

        // The app variant chooses the save button's background: red for Wuliushijie, green
        // otherwise.
        if (CurrentApp.currentAppIsWuliushijie()) {
            saveRoute.setBackGroundResource(
                    ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                    ResourceRegistry.getResourceId("R.drawable.lable_unseclect"),
                    Color.BLACK,
                    ThemeColors.colorWhite);
        } else {
            saveRoute.setBackGroundResource(
                    ResourceRegistry.getResourceId("R.drawable.bg_aybutton_green"),
                    ResourceRegistry.getResourceId("R.drawable.lable_unseclect"),
                    Color.BLACK, ThemeColors.colorWhite);
        }
        routeTitle.setTextSize(currentTxtSize);
        addPassBy.setTextSize(currentTxtSize);
        saveRoute.setTextSize(currentTxtSize);

        // In the Wuliushijie variant the delete view and the add-destination button are hidden, so
        // rows cannot be appended from this screen.
        if (CurrentApp.currentAppIsWuliushijie()) {
            findViewById(
                    ResourceRegistry.getResourceId("R.id.suyun_edit_delete"))
                    .setVisibility(View.GONE);
            addPassBy.setVisibility(View.GONE);
        }

        if (currentEditRoute != null) {
            routeTitle.setText(currentEditRoute.routeTitle);
        }

        addPassBy.setText("添加下一个目的地");
        saveRoute.setText("保存");

        addPassBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNextAddress();
            }
        });

        saveRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Validation runs before anything is saved. An empty trimmed title shows one
                // toast, and the first entry with a blank street shows another; both return
                // without saving or closing the screen.
                String titleName = routeTitle.getText().toString().trim();
                if (!titleName.equals("")) {
                    for (Object obj : addressInfos) {
                        SuyunSingleAddressInfo si = (SuyunSingleAddressInfo) obj;
                        if (si.street.equals("")) {
                            Toast.makeText(context, "请先编辑地址",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    Toast.makeText(context, "请填写路线标题", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // newRoute records whether the route was created here, which decides between
                // addNewRoute and modifyRoute after the shared fields are set.
                boolean newRoute = false;
                if (currentEditRoute == null) {
                    currentEditRoute = new SuyunRoute();
                    // A new route's timeTag is the current time in milliseconds, stored as a
                    // decimal string.
                    currentEditRoute.timeTag = System.currentTimeMillis() + "";
                    newRoute = true;
                }
                currentEditRoute.routeTitle = titleName;
                currentEditRoute.setRoute(addressInfos);
                currentEditRoute.choose = false;
                if (newRoute) {
                    SuyunRouteManager.addNewRoute(currentEditRoute, context);
                } else {
                    SuyunRouteManager.modifyRoute(currentEditRoute, context);
                }
                // Closing the screen comes last, after the manager call has been made.
                ActivityStack.removeLast();
            }
        });

        addressAdapter = new AddressAdapter(context);
        addressAdapter.setList(addressInfos);
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position is stored before the activity starts, because the result arrives
                // later and carries no row index.
                currenClickPosition = position;
                Intent myintent = new Intent();
                myintent.setClass(context, SuyunAddressInfoActivity.class);
                // The row's current street, note, coordinates, name and phone are sent as extras,
                // so the address screen receives the existing values.
                myintent.putExtra("addressNoteLast",
                        ((SuyunSingleAddressInfo) addressInfos.get(position)).street2);
                myintent.putExtra("addressLast",
                        ((SuyunSingleAddressInfo) addressInfos.get(position)).street);
                myintent.putExtra(
                        "addressLast_lat",
                        ((SuyunSingleAddressInfo) addressInfos.get(position)).latitude);
                myintent.putExtra(
                        "addressLast_lon",
                        ((SuyunSingleAddressInfo) addressInfos.get(position)).longitude);
                myintent.putExtra("nameLast",
                        ((SuyunSingleAddressInfo) addressInfos.get(position)).lastname);
                myintent.putExtra("phoneLast",
                        ((SuyunSingleAddressInfo) addressInfos.get(position)).phone);

                // The "state" extra is 1 for the first row and 2 for every later row.
                if (position == 0) {
                    myintent.putExtra("state", 1);
                } else {
                    myintent.putExtra("state", 2);
                }
                ((FragmentActivity) context).startActivityForResult(myintent,
                        DazibaoModule.RESULT_Address_info);
            }
        });
        addressListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, final int position, long id) {
                        // Deletion is offered only when the list size is not exactly two. For
                        // example, with three rows one can be deleted, and after that further long
                        // presses do nothing. Returning true consumes the long press either way.
                        if (addressInfos.size() != 2) {
                            DalratorDialogManager
                                    .showDalratorDialog(
                                            "删除地址?",
                                            "",
                                            context,
                                            new DalratorDialogManager.OnOkClickListener() {

                                                @Override
                                                public void onOkOnClick() {

                                                    // position is an int, so this removes by index. It
                                                    // uses the index captured when the dialog opened.
                                                    addressInfos.remove(position);
                                                    addressAdapter
                                                            .setList(addressInfos);
                                                    addressAdapter
                                                            .notifyDataSetChanged();
                                                }
                                            });
                        }
                        return true;
                    }
                });
    }

    /**
     * Appends a blank entry and refreshes the adapter; save fails until this entry's street is
     * filled in.
     */
    final void addNextAddress() {
        SuyunSingleAddressInfo si2 = new SuyunSingleAddressInfo();
        si2.street = "";
        addressInfos.add(si2);
        addressAdapter.setList(addressInfos);
        addressAdapter.notifyDataSetChanged();
    }

}
