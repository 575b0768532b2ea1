package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

class TransactionRecordsActivity$7
  implements View.OnClickListener
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$7(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // The refresh button does the same as tapping the empty view itself.
    this.activity.resetPaging();
    this.activity.loadingLayout.showLoading();
    this.activity.loadFirstPage();
  }
}
