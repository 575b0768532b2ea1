package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

class TransactionRecordsActivity$2
  implements View.OnClickListener
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$2(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // Back button: closes this screen and returns to the previous one.
    this.activity.finish();
  }
}
