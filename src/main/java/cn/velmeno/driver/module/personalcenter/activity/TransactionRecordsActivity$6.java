package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

class TransactionRecordsActivity$6
  implements View.OnClickListener
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$6(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // Tap on the empty view: restart from page 1 with the spinner shown.
    this.activity.resetPaging();
    this.activity.loadingLayout.showLoading();
    this.activity.loadFirstPage();
  }
}
