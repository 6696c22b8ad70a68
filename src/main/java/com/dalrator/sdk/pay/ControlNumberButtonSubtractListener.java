/*
 * Click handler that lowers the ControlNumberButton's count by one, then calls editNumber().
 */
package com.dalrator.sdk.pay;

import android.view.View;

class ControlNumberButtonSubtractListener
  implements View.OnClickListener
{
  final ControlNumberButton button;

  ControlNumberButtonSubtractListener(ControlNumberButton button)
  {
    this.button = button;
  }

  @Override
  public void onClick(View view)
  {
    this.button.setCurrentNumber();
    // At the limit the click does nothing: with limitNumber 1 and number 1, number stays 1 and
    // editNumber() is skipped.
    if (this.button.number == this.button.limitNumber)
      return;
    ControlNumberButton button = this.button;
    button.number = (-1 + button.number);
    this.button.editNumber();
  }
}
