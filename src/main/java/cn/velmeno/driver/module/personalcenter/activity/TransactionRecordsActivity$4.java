package cn.velmeno.driver.module.personalcenter.activity;

import android.widget.ListView;

import cn.velmeno.driver.ui.pulltorefresh.OnRefreshListener;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshBase;

class TransactionRecordsActivity$4
  implements OnRefreshListener<ListView>
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$4(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onRefresh(PullToRefreshBase<ListView> refreshView)
  {
    // Reset to page 1 first; otherwise the pull would request the page after the last one loaded.
    this.activity.resetPaging();
    this.activity.loadFirstPage();
  }
}
