package com.dalrator.sdk.pay;

import android.view.View;

class ControlNumberButton$2
  implements View.OnClickListener
{
  final ControlNumberButton this$0;

  ControlNumberButton$2(ControlNumberButton button)
  {
    this.this$0 = button;
  }

  @Override
  public void onClick(View view)
  {
    this.this$0.setCurrentNumber();
    if (this.this$0.number == this.this$0.limitNumber)
      return;
    ControlNumberButton button = this.this$0;
    button.number = (-1 + button.number);
    this.this$0.editNumber();
  }
}
