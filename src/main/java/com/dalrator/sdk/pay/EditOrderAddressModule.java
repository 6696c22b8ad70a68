/*
 * A screen for entering or changing one delivery address, driven by static state that callers set
 * before opening it. address_operation picks adding (1) or modifying (2), and for modifying,
 * infoModify must hold the entry to edit, whose fields prefill the form. The title bar's right
 * button runs saveNewAddress. It validates name, phone, ID number and address in that order,
 * builds an AddressInfo, hands it to ShoppingPeople for storage and closes the screen. The ID
 * number row, its notice and its check appear only when the engine's SecretKey equals the fixed
 * string compared in the code.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;

public class EditOrderAddressModule extends SpotliveModule
{
  public static final int address_add = 1;
  public static final int address_modify = 2;
  /**
   * Shared across instances; set to address_add or address_modify before the screen starts.
   */
  public static int address_operation = 1;
  /**
   * Set true when a save found no stored addresses, so the saved one became the default.
   */
  public static boolean addFirstAddress = false;
  TextView editAddressTitle;
  AyEditText editIdNumber;
  TextView editIdNumberTitle;
  LinearLayout editOrderLayout;
  TextView editNameTitle;
  TextView editPhoneTitle;
  AyEditText editAddress;
  AyEditText editName;
  AyEditText editPhone;
  String name;
  String phone;
  String address;
  String idNumber;
  LinearLayout remindLayout;
  TextView remindContext;
  TextView remindTitle;
  AyButton ok;
  /**
   * Label and field text size, three units below the window title size.
   */
  int currentUITxtSize = DalratorConfSetting.window_title_txtsize - 3;

  /**
   * Entry being modified; read when address_operation is 2 and cleared after a modify save.
   */
  public static AddressInfo infoModify = null;
  private static final int phoneNumberCount = 11;
  private static final int contactIDLength = 18;

  public EditOrderAddressModule(Context context)
  {
    super(context);
  }

  @Override
  public void setAndStart(AyTransaction transaction)
  {
    // Adding returns early with its own title. Modifying falls out of the switch after setting its
    // title, and any other value reaches the same setup with no title set.
    switch (address_operation)
    {
    case address_add:
      setTitle("编辑联系地址");
      editRightBtnToAddAddress();
      initEditLayout();
      return;
    case address_modify:
      setTitle("修改联系地址");
    }

    editRightBtnToAddAddress();
    initEditLayout();
  }

  private void editRightBtnToAddAddress()
  {
    // Reuses the title bar's right-hand button as the confirm button that saves the form.
    this.ok = ((AyButton)title_layout.findViewById(ResourceRegistry.getResourceId("R.id.title_right")));
    this.ok.setVisibility(0);
    this.ok.setText("确定");
    this.ok.setOnClickListener(new EditOrderAddressModuleSaveListener(this));
  }

  private void initEditLayout()
  {
    this.editOrderLayout = ((LinearLayout)View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.edit_order_address"), null));
    this.currentLayout.addView(this.editOrderLayout, this.params);
    this.remindLayout = ((LinearLayout)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_remind")));
    this.remindTitle = ((TextView)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_remind_title")));
    this.remindContext = ((TextView)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_remind_context")));
    this.remindTitle.setText("温馨提示");
    this.remindTitle.setTextSize(DalratorConfSetting.window_title_txtsize);
    StringBuffer remindContent = new StringBuffer();
    remindContent.append("1: 请您填写真实身份证号码!海关需对海外购物查验身份信息,错误信息可能导致无法正常通关。").append("\n").append("\n").append("2: 为保证您的信息安全,身份证信息将加密报关。");
    this.remindContext.setText(remindContent.toString());
    // The customs notice, like the ID number row below, shows only when SecretKey equals this
    // string and is removed from the layout otherwise.
    if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY"))
      this.remindLayout.setVisibility(View.VISIBLE);
    else
      this.remindLayout.setVisibility(View.GONE);
    this.editNameTitle = ((TextView)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_name_title")));
    this.editPhoneTitle = ((TextView)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_phone_title")));
    this.editAddressTitle = ((TextView)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_address_title")));
    this.editNameTitle.setText("联系人姓名:");
    this.editPhoneTitle.setText("        手机号:");
    this.editAddressTitle.setText("    详细地址:");
    this.editIdNumberTitle = ((TextView)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_id_title")));
    this.editIdNumberTitle.setText("        身份证:");
    this.editName = ((AyEditText)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_name_context")));
    this.editPhone = ((AyEditText)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_phone_context")));
    this.editAddress = ((AyEditText)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_address_context")));
    this.editIdNumber = ((AyEditText)findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_id_context")));
    // Length filters stop input beyond 11 phone digits and 18 ID characters, so longer text cannot
    // be typed.
    setTxtLength(11, this.editPhone);
    setTxtLength(18, this.editIdNumber);
    this.editNameTitle.setTextSize(this.currentUITxtSize);
    this.editPhoneTitle.setTextSize(this.currentUITxtSize);
    this.editAddressTitle.setTextSize(this.currentUITxtSize);
    this.editIdNumberTitle.setTextSize(this.currentUITxtSize);
    this.editName.setTextSize(this.currentUITxtSize);
    this.editPhone.setTextSize(this.currentUITxtSize);
    this.editAddress.setTextSize(this.currentUITxtSize);
    this.editIdNumber.setTextSize(this.currentUITxtSize);
    if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY"))
      findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_buyer_id_number")).setVisibility(View.VISIBLE);
    else
      findViewById(this.editOrderLayout, ResourceRegistry.getResourceId("R.id.edit_order_buyer_id_number")).setVisibility(View.GONE);
    this.editName.setHint("请输入");
    this.editPhone.setHint("请输入");
    this.editAddress.setHint("请输入");
    this.editIdNumber.setHint("请如实填写,否则影响报关");
    // Only the modify case falls through to prefill the fields; this dereferences infoModify, so
    // it must be non-null then.
    switch (address_operation)
    {
    case 1:
    default:
      return;
    case 2:
    }

    this.editName.setText(infoModify.username);
    this.editPhone.setText(infoModify.phone);
    this.editAddress.setText(infoModify.address);
    this.editIdNumber.setText(infoModify.buyerIDNumber);
  }

  private void setTxtLength(int length, EditText editText)
  {
    // Replaces any filters the field already had with this single length cap.
    InputFilter[] filter = new InputFilter[1];
    filter[0] = new InputFilter.LengthFilter(length);
    editText.setFilters(filter);
  }

  private boolean checkPhone()
  {
    boolean b = false;
    this.phone = this.editPhone.getText().toString().trim();
    // Checks run in order: empty, then pattern, then exact length 11. Only the first failure is
    // reported, as a short toast.
    if (!eachInfoComplete(this.phone))
    {
      Toast.makeText(this.context, "请输入手机号码", 0).show();
    }
    else if (CheckPhoneNO.usingPatternRegex(this.phone))
    {
      if (this.phone.length() == 11)
        b = true;
      else
        Toast.makeText(this.context, "请输入11位手机号码", 0).show();
    }
    else
    {
      Toast.makeText(this.context, "手机号码格式错误", 0).show();
    }
    return b;
  }

  private boolean checkIdNumber()
  {
    // Passes by default, so without the SecretKey match the ID is neither read nor required and
    // idNumber keeps its prior value.
    boolean b = true;
    if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY"))
    {
      this.idNumber = this.editIdNumber.getText().toString().trim();
      if (!eachInfoComplete(this.idNumber))
      {
        Toast.makeText(this.context, "请输入身份证号码", 0).show();
        b = false;
      }
      else if (this.idNumber.length() != 18)
      {
        Toast.makeText(this.context, "请输入18位身份证号码", 0).show();
        b = false;
      }
    }
    return b;
  }

  private boolean checkName()
  {
    boolean b = false;
    this.name = this.editName.getText().toString().trim();
    if (!eachInfoComplete(this.name))
    {
      Toast.makeText(this.context, "请输入联系人姓名", 0).show();
      return b;
    }
    b = true;
    return b;
  }

  private boolean checkAddress()
  {
    boolean b = false;
    this.address = this.editAddress.getText().toString().trim();
    if (!eachInfoComplete(this.address))
    {
      Toast.makeText(this.context, "请输入详细地址", 0).show();
      return b;
    }
    b = true;
    return b;
  }

  /**
   * True for any non-null, non-empty string; callers trim first, so whitespace-only input counts
   * as empty.
   */
  private boolean eachInfoComplete(String info)
  {
    return (info != null) && (!"".equals(info));
  }

  final void saveNewAddress()
  {
    // Short-circuit order means only the first failing field shows its toast, and later fields are
    // not read this time.
    if ((!checkName()) || (!checkPhone()) || (!checkIdNumber()) || (!checkAddress()))
      return;
    AddressInfo addressInfo = new AddressInfo();
    addressInfo.address = this.address;
    addressInfo.phone = this.phone;
    addressInfo.username = this.name;
    // buyerIDNumber stays unset when the ID check never read a value.
    if (this.idNumber != null)
      addressInfo.buyerIDNumber = this.idNumber;
    // The first stored address becomes the default.
    if (ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP().size() == 0)
    {
      addFirstAddress = true;
      addressInfo.defaultAddress = true;
    }
    switch (address_operation)
    {
    case 1:
      // A new entry gets the current time in milliseconds as its tag; a modified one keeps the
      // edited entry's tag.
      addressInfo.timeTag = new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();
      ShoppingPeople.shoppingPeople.saveOneAddress2SharedP(addressInfo);
      break;
    case 2:
      addressInfo.timeTag = infoModify.timeTag;
      ShoppingPeople.shoppingPeople.saveExitAddress2SharedP(addressInfo);
      infoModify = null;
    }
    // Closes this screen after either save; an address_operation other than 1 or 2 saves nothing
    // but still closes it.
    ActivityStack.removeLast();
  }
}
