/*
 * Supplies the rows of a route list: a start address, optional pass-by stops and an end address.
 * setList copies the given SuyunSingleAddressInfo items into addressInfos, writing a start, end or
 * pass-by hint onto each and dropping middle stops when showAddressBy is false. getView then binds
 * each row's address text, optional name and phone, and an icon chosen by the row's position. The
 * display flags are read only while a row is bound, so they apply to rows bound after they change;
 * setShowAddressBy must run before setList to affect which stops are kept.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

	/**
	 * Address text is two units below the window title size, and name and phone are two units
	 * smaller again.
	 */
	int titleSize = DalratorConfSetting.window_title_txtsize - 2;
	int iconSize = SuyunOrderStep1Module.drawableSize ;
	int margin = 0;
	RelativeLayout.LayoutParams iconParams;
	Context context;
	List addressInfos;
	boolean showAddressBy = true;
	boolean hideName = false;
	boolean hidePhone = false;
	boolean addressSingleLine = false;
	
	boolean showPhoneLeftDrawable = false;
	Drawable phoneDraw;

	public AddressAdapter(Context context){
		this.context = context;
		iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		// Margin is one fifth of the icon side, e.g. a 50 px icon gets 10 px on every side.
		margin = iconSize / 5 ;
		iconParams.setMargins(margin, margin, margin, margin);
		initPhoneDrawable(context);
	}
	
	private void initPhoneDrawable(Context context){
		// Side is one twentieth of the screen width, e.g. 1080 px gives 54 px; bounds must be set
		// because setCompoundDrawables draws a drawable at its own bounds.
		int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 20 ;
		phoneDraw = context.getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.wlsj_phone_left_drawable"));
		phoneDraw.setBounds(0, 0, drawableSize,drawableSize);
	}
	
	public void hideName(){
		hideName = true ;
	}
	
	public void showName(){
		hideName = false ;
	}
	
	public void hidePhone(){
		hidePhone = true;
		// Index 1 in the filtered list is the first pass-by stop, or the end address when there is
		// none, so only that entry is changed here.
		if (CurrentApp.currentAppIsWuliushijie() && addressInfos != null && addressInfos.size() >= 2){
			SuyunSingleAddressInfo secondAddressInfo = (SuyunSingleAddressInfo)addressInfos.get(1);
			secondAddressInfo.showPhone = false ;
		}
	}
	
	public void showPhone(){
		hidePhone = false ;
		if (CurrentApp.currentAppIsWuliushijie() && addressInfos != null){
			for (Iterator iterator = addressInfos.iterator(); iterator.hasNext();) {
				SuyunSingleAddressInfo addressInfo = (SuyunSingleAddressInfo) iterator.next();
				addressInfo.showPhone = true ;
			}
		}
	}
	
	public void showPhoneLeftDrawable(){
		this.showPhoneLeftDrawable = true ;
	}
	
	public void setAddressSingleLine() {
		addressSingleLine = true;
	}

	public void setShowAddressBy(boolean showAddressBy) {
		this.showAddressBy = showAddressBy;
	}

	/**
	 * The hints are written onto the caller's objects, because the same instances are added. A
	 * one-item list gets only the start hint; with four items and showAddressBy false, only items
	 * 0 and 3 are kept.
	 */
	public void setList(List list) {
		if (addressInfos == null){
			addressInfos = new ArrayList() ;
		}else{
			addressInfos.clear();
		}
		int totolPage = list.size();
		for (int i = 0; i < totolPage; i++) {
			SuyunSingleAddressInfo addressInfo = (SuyunSingleAddressInfo) list
					.get(i);
			if (i == 0) {
				addressInfo.hint = SuyunSingleAddressInfo.startHint;
				addressInfos.add(addressInfo);
			} else if (i == totolPage - 1) {
				addressInfo.hint = SuyunSingleAddressInfo.endHint;
				addressInfos.add(addressInfo);
			} else {
				addressInfo.hint = SuyunSingleAddressInfo.passByHint;
				if (showAddressBy){
					addressInfos.add(addressInfo);
				}
			}
		}
		// For this app the start entry always shows name and phone, even when hideName or
		// hidePhone is set.
		if (CurrentApp.currentAppIsWuliushijie() && addressInfos.size() >= 1){
			SuyunSingleAddressInfo startInfo = (SuyunSingleAddressInfo)addressInfos.get(0);
			startInfo.showName = true ;
			startInfo.showPhone = true ;
		}
	}

	@Override
	public int getCount() {
		// Reads the list built by setList, so setList must run before the adapter is used.
		return addressInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row is inflated and styled once; recycled rows reuse the ViewHolder stored in
			// the tag.
			convertView = View.inflate(context, ResourceRegistry
					.getResourceId("R.layout.suyun_order_address_list_item"),
					null);
			holder.address = (TextView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.suyun_order_address_list_from"));
			holder.name = (TextView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.suyun_order_address_list_name"));
			holder.phone = (TextView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.suyun_order_address_list_phone"));
			holder.icon = (ImageView) convertView
					.findViewById(ResourceRegistry
							.getResourceId("R.id.suyun_order_address_list_icon"));
			// Every row shares the single iconParams instance built in the constructor.
			holder.icon.setLayoutParams(iconParams);
			holder.address.setTextSize(titleSize);
			holder.name.setTextSize(titleSize - 2);
			holder.phone.setTextSize(titleSize - 2);
			holder.address.setEllipsize(TextUtils.TruncateAt.END);
			holder.name.setTextColor(ThemeColors.colorGray);
			holder.phone.setTextColor(ThemeColors.colorGray);
			holder.address.setTextColor(ThemeColors.colorSlateGray);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int addressSize = addressInfos.size();
		SuyunSingleAddressInfo addressInfo = (SuyunSingleAddressInfo) addressInfos
				.get(position);
		holder.address.setHint(addressInfo.hint);
		// An empty street leaves the text empty so the hint shows. With street "A" and street2 "B"
		// the text is "A - B", and a street2 of the literal "null" is skipped.
		String addr = "";
		if (addressInfo.street == null || "".equals(addressInfo.street)) {
			addr = "" ;
		} else {
			// With showPCD, the province-city-district string is used, falling back to the street
			// when that string is empty.
			if (showPCD){
				addr = addressInfo.getProvinceCityDistrict();
				if (addr.equals("") ){
					addr = addressInfo.street;
				}
			}else{
				addr = addressInfo.street;
			}
			if (addressInfo.street2 != null && !"null".equals(addressInfo.street2) && !"".equals(addressInfo.street2)) {
				addr += " - " + addressInfo.street2;
			}
		}
		holder.address.setText(addr);
		
		String name = addressInfo.lastname ;
		String phone = addressInfo.phone ;
		// A name containing "null" anywhere is blanked, which hides it below.
		if (null != name && name.contains("null")){
			name = "" ;
		}
		
		// With hideName set, a name shows only on entries whose showName is true; otherwise any
		// non-empty name shows.
		if (hideName){
			if (addressInfo.showName){
				if (null == name || name.equals("")){
					holder.name.setVisibility(View.GONE);
				}else{
					holder.name.setText(name);
					holder.name.setVisibility(View.VISIBLE);
				}
			}else{
				holder.name.setVisibility(View.GONE);
			}
		}else{
			if (null == name || name.equals("")){
				holder.name.setVisibility(View.GONE);
			}else{
				holder.name.setText(name);
				holder.name.setVisibility(View.VISIBLE);
			}
		}
		
		// Same rule as the name, driven by hidePhone and each entry's showPhone.
		if (hidePhone){
			if (addressInfo.showPhone){
				if (null == phone || phone.equals("")){
					holder.phone.setVisibility(View.GONE);
				}else{
					holder.phone.setText(phone);
					holder.phone.setVisibility(View.VISIBLE);
					if (showPhoneLeftDrawable){
						holder.phone.setCompoundDrawables(phoneDraw, null, null, null);
					}
				}
			}else{
				holder.phone.setVisibility(View.GONE);
			}
		}else{
			if (null == phone || phone.equals("")){
				holder.phone.setVisibility(View.GONE);
			}else{
				holder.phone.setText(phone);
				holder.phone.setVisibility(View.VISIBLE);
				if (showPhoneLeftDrawable){
					holder.phone.setCompoundDrawables(phoneDraw, null, null, null);
				}
			}
		}
		
		if (addressSingleLine){
			holder.address.setSingleLine();
		}

		// Icons follow the position in the filtered list: 0 gets the start icon, the last gets the
		// end icon and the rest get pass-by. A single row gets the start icon.
		if (position == 0) {
			if (CurrentApp.currentAppIsWuliushijie()){
				holder.icon.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.wuliushijie_icon_start"));
			}else{
				holder.icon.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.suyun_icon_start"));
			}
		} else {
			if (position == addressSize - 1) {
				if (CurrentApp.currentAppIsWuliushijie()){
					holder.icon.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.wuliushijie_icon_end"));
				}else{
					holder.icon.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.suyun_icon_end"));
				}
			} else {
				holder.icon.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.suyun_icon_passby"));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView address;
		TextView name;
		TextView phone;
		ImageView icon;
	}
	
	/**
	 * Read by getView when a row has a street.
	 */
	boolean showPCD = false ;
	
	public void showPCD(boolean showPCD){
		this.showPCD = showPCD ;
	}
}
