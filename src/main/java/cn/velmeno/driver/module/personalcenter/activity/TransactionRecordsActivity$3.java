package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

class TransactionRecordsActivity$3
  implements View.OnClickListener
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$3(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // $9 makes this layout clickable on errors, so this tap retries from the first page.
    this.activity.resetPaging();
    this.activity.loadingLayout.showLoading();
    this.activity.loadFirstPage();
  }
}
