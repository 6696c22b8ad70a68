/*
 * Handles the order-number reply for a cash-on-delivery order. It stamps the order details with a
 * time and the returned number, shows the payment result screen, then closes the current screen.
 */
package com.dalrator.sdk.pay;

import com.dalrator.myapp.ActivityStack;

import org.json.JSONObject;

class CheckOrderModuleCashOnDeliveryOrderListener
  implements GoodsOrderNumberTask.PayResponseListener
{
  final CheckOrderModuleSubmitListener listener;

  CheckOrderModuleCashOnDeliveryOrderListener(CheckOrderModuleSubmitListener clickListener)
  {
    this.listener = clickListener;
  }

  @Override
  public void onFailed(String responseMessage)
  {
  }

  @Override
  public void onSuccess(String responseMessage, Object obj)
  {
    try
    {
      JSONObject json = new JSONObject(responseMessage);
      String orderNumber = null;
      if (json.has("orderSN"))
        orderNumber = json.getString("orderSN");
      JSONObject orderInfo = (JSONObject)obj;
      // Time is stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000; obj must be the
      // JSONObject of order details or the cast throws.
      orderInfo.put("orderTime", System.currentTimeMillis() / 1000L);
      orderInfo.put("orderNumber", orderNumber);
      ShoppingPeople.shoppingPeople.showPayCallBackModule(orderInfo.toString());
      ActivityStack.removeLast();
      return;
    }
    catch (Exception e)
    {
    }
  }
}
