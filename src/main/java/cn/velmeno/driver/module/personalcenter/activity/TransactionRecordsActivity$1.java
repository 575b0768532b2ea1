package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

class TransactionRecordsActivity$1
  implements View.OnClickListener
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$1(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // Retry after an error: show the spinner and request again from the first page.
    this.activity.resetPaging();
    this.activity.loadingLayout.showLoading();
    this.activity.loadFirstPage();
  }
}
