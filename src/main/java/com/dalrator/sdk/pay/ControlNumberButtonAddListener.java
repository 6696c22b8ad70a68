/*
 * Click handler that raises the ControlNumberButton's count by one between setCurrentNumber() and
 * editNumber(); no upper bound is checked here.
 */
package com.dalrator.sdk.pay;

import android.view.View;

class ControlNumberButtonAddListener
  implements View.OnClickListener
{
  final ControlNumberButton button;

  ControlNumberButtonAddListener(ControlNumberButton button)
  {
    this.button = button;
  }

  @Override
  public void onClick(View view)
  {
    this.button.setCurrentNumber();
    ControlNumberButton button = this.button;
    button.number = (1 + button.number);
    this.button.editNumber();
  }
}
