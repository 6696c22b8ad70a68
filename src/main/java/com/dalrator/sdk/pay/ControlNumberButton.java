/*
 * A quantity stepper laid out as a minus button, a numeric field and a plus button in one row. The
 * value lives in number, and editNumber keeps it between limitNumber and maxNumber. editNumber
 * then redraws the field, updates which buttons are enabled and, if a price listener is set, asks
 * it to recompute the item and overall totals. The child views are built only in onFinishInflate,
 * so setters that touch them work only on an inflated instance. setCurrentNumber reads the typed
 * text back into number and lastCount.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ControlNumberButton extends LinearLayout
{
  private ImageView add;
  private ImageView delete;
  private EditText editNum;
  private int pad;
  private LinearLayout.LayoutParams params;
  private LinearLayout.LayoutParams params_edit;
  ShopNumPriceInterface priceInterface;
  /**
   * Current quantity; starts at 1 and is clamped on the first editNumber call during layout.
   */
  int number = 1;
  private int btnWidth = 0;
  private int maxNumber = 9999;
  /**
   * Lowest allowed quantity; at exactly this value the minus button is disabled.
   */
  int limitNumber = 0;
  private Context context;
  private int lastCount = 0;
  public static final int unLimitedNumber = 999999;

  public ControlNumberButton(Context context)
  {
    super(context);
    this.context = context;
  }

  public ControlNumberButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    setOrientation(0);
    requestFocus();
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    initLayout();
  }

  public void setLimitNumber(int limitNumber)
  {
    this.limitNumber = limitNumber;
  }

  public void setMaxNumber(int maxnumber)
  {
    this.maxNumber = maxnumber;
    // A maximum of zero disables both buttons; any other maximum re-enables both without
    // reclamping the current number.
    if (maxnumber == 0)
    {
      this.add.setEnabled(false);
      this.delete.setEnabled(false);
      return;
    }
    this.add.setEnabled(true);
    this.delete.setEnabled(true);
  }

  public int getCount()
  {
    int currentCount = 0;
    try
    {
      // Empty or unparsable text yields 0.
      currentCount = Integer.parseInt(this.editNum.getText().toString().trim());
      return currentCount;
    }
    catch (Exception e)
    {
    }
    return 0;
  }

  public int getLastCount()
  {
    return this.lastCount;
  }

  public void setCount(int currentCount)
  {
    // Only the shown text changes here; number keeps its old value until setCurrentNumber runs.
    this.editNum.setText(new StringBuilder(String.valueOf(currentCount)).toString());
    this.editNum.setSelection(this.editNum.getText().length());
    if (currentCount == 0)
    {
      this.delete.setVisibility(View.INVISIBLE);
      this.editNum.setVisibility(View.INVISIBLE);
      return;
    }
    this.delete.setVisibility(View.VISIBLE);
    this.editNum.setVisibility(View.VISIBLE);
  }

  public String getEditText()
  {
    return this.editNum.getText().toString().trim();
  }

  public void setPriceListener(ShopNumPriceInterface priceInterface)
  {
    this.priceInterface = priceInterface;
  }

  public void setEditNumEnable(boolean b)
  {
    this.editNum.setEnabled(b);
  }

  private void initLayout()
  {
    // Buttons are square at one fifteenth of the screen width, e.g. 1080 px gives 72 px. The field
    // is 1.5 times that (108 px), or twice that (144 px) with four ems in one app.
    this.btnWidth = (SpotliveTabBarRootActivity.getScreenWidth() / 15);
    this.pad = ((int)MousekeTools.getRightSize(8.0F, 0.0F, 0.0F));
    this.params = new LinearLayout.LayoutParams(this.btnWidth, this.btnWidth);
    this.params.leftMargin = this.pad;
    this.params.rightMargin = this.pad;
    this.params.gravity = 16;
    this.add = new ImageView(this.context);
    this.add.setLayoutParams(this.params);
    this.add.setImageResource(ResourceRegistry.getResourceId("R.drawable.shop_add_red"));
    this.delete = new ImageView(this.context);
    this.delete.setLayoutParams(this.params);
    this.delete.setImageResource(ResourceRegistry.getResourceId("R.drawable.shop_delete_red"));
    this.editNum = new EditText(this.context);
    this.editNum.setInputType(2);
    this.editNum.setCursorVisible(false);
    this.editNum.requestFocus();
    this.editNum.setTextSize(DalratorConfSetting.window_title_txtsize - 2);
    this.editNum.setTextColor(ThemeColors.colorSlateGray);
    int w = this.btnWidth * 3 / 2;
    int ems = 2;
    if (CurrentApp.currentAppIsZhihedianlan())
    {
      w = this.btnWidth * 2;
      ems = 4;
    }
    this.params_edit = new LinearLayout.LayoutParams(w, this.btnWidth);
    this.editNum.setEms(ems);
    // The field is read-only until setEditNumEnable(true) is called.
    this.editNum.setEnabled(false);
    this.editNum.setSingleLine();
    this.editNum.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.shop_count_bg"));
    this.editNum.setLayoutParams(this.params_edit);
    this.editNum.setGravity(17);
    // Runs before any price listener can be set, so it only clamps and shows the initial 1 with no
    // price callback.
    editNumber();
    addView(this.delete, this.params);
    addView(this.editNum, this.params_edit);
    addView(this.add, this.params);
    setGravity(16);
    this.add.setOnClickListener(new ControlNumberButtonAddListener(this));
    this.delete.setOnClickListener(new ControlNumberButtonSubtractListener(this));
  }

  private void controlBtn()
  {
    // Example with limit 1 and max 5: a value of 1 disables minus, 3 enables both, and 5 or more
    // disables plus. The limit test comes first, so when limit equals max only minus is disabled.
    // A number below the limit matches no branch and leaves the buttons unchanged.
    if (this.number == this.limitNumber)
    {
      this.delete.setEnabled(false);
      this.add.setEnabled(true);
    }
    else if ((this.number > this.limitNumber) && (this.number < this.maxNumber))
    {
      this.delete.setEnabled(true);
      this.add.setEnabled(true);
    }
    else if (this.number >= this.maxNumber)
    {
      this.delete.setEnabled(true);
      this.add.setEnabled(false);
    }
    // At zero the minus button and field are hidden, leaving only the plus button visible.
    if (this.number == 0)
    {
      this.delete.setVisibility(View.INVISIBLE);
      this.editNum.setVisibility(View.INVISIBLE);
      return;
    }
    this.delete.setVisibility(View.VISIBLE);
    this.editNum.setVisibility(View.VISIBLE);
  }

  final void editNumber()
  {
    if (this.number < this.limitNumber)
      this.number = this.limitNumber;
    if (this.number > this.maxNumber)
      this.number = this.maxNumber;
    this.editNum.setText(new StringBuilder(String.valueOf(this.number)).toString());
    this.editNum.setSelection(this.editNum.getText().length());
    controlBtn();
    // The item total is recomputed before the overall total.
    if (this.priceInterface != null)
    {
      this.priceInterface.setItemTotalPrice();
      this.priceInterface.setAllTotalPrice();
    }
  }

  final void setCurrentNumber()
  {
    String num = this.editNum.getEditableText().toString();
    // An empty field counts as 0; non-numeric text makes parseInt throw.
    if (num.equals(""))
    {
      this.number = 0;
      this.lastCount = this.number;
      return;
    }
    this.number = Integer.parseInt(num);
    this.lastCount = this.number;
  }
}
