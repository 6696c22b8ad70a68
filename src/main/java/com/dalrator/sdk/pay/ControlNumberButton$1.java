package com.dalrator.sdk.pay;

import android.view.View;

class ControlNumberButton$1
  implements View.OnClickListener
{
  final ControlNumberButton this$0;

  ControlNumberButton$1(ControlNumberButton button)
  {
    this.this$0 = button;
  }

  @Override
  public void onClick(View view)
  {
    this.this$0.setCurrentNumber();
    ControlNumberButton button = this.this$0;
    button.number = (1 + button.number);
    this.this$0.editNumber();
  }
}
