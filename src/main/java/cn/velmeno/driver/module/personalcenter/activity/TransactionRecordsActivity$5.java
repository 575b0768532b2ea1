package cn.velmeno.driver.module.personalcenter.activity;

import cn.velmeno.driver.ui.pulltorefresh.OnLoadMoreListener;

class TransactionRecordsActivity$5
  implements OnLoadMoreListener
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$5(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onLoadMore()
  {
    // Fired when scrolling reaches the end. It is ignored once isLastPage is set.
    this.activity.loadNextPage();
  }
}
