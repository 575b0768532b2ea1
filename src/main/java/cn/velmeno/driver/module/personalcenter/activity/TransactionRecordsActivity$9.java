package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.Deal;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

/**
 * Callback for loadFirstPage. It replaces the list with the returned page and sets the paging
 * state.
 */
class TransactionRecordsActivity$9
  extends ResultCallback
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$9(TransactionRecordsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onResponse(Object response)
  {
    handleResponse((String)response);
  }
  
  public void onError(Request request, Exception e)
  {
    ToastUtil.showToast(this.activity.context2, "系统繁忙，请稍后再试");
    
    this.activity.listView.onRefreshComplete();
    this.activity.listView.showLoadFailed();
    this.activity.loadingLayout.showError();
    this.activity.loadingLayout.setClickable(true);
  }
  
  public boolean onBefore(Request request, Context context)
  {
    // Returning false stops the request and makes the loading layout clickable, so a tap retries.
    boolean connected = NetworkUtils.isNetworkAvailable(this.activity.context2);
    if (!connected)
    {
      this.activity.loadingLayout.setClickable(true);
      this.activity.loadingLayout.showError();
      ToastUtil.showToast(this.activity.context2, "网络连接失败，请检查一下网络设置");
      this.activity.emptyImage.setImageResource(R.drawable.retry_btn_bg);
      this.activity.emptyText.setText("网络连接失败，请检查一下网络设置");
    }
    return connected;
  }
  
  public void handleResponse(String response)
  {
    this.activity.loadingLayout.showContent();
    this.activity.listView.onRefreshComplete();
    if (JsonUtils.isStatusOk(response))
    {
      Gson gson = new Gson();
      try
      {
        Deal deal = (Deal)gson.fromJson(response, Deal.class);
        // records now refers to the response list, and $10 appends later pages to this same list.
        this.activity.records = deal.data.data.data;
        if ((this.activity.pageIndex == 1) && (this.activity.adapter.getCount() == 0)) {
          this.activity.adapter.clear();
        }
        // An empty first page shows the no-data state and stops here, with pageIndex still 1.
        if ((this.activity.pageIndex == 1) && (this.activity.records.isEmpty()))
        {
          this.activity.listView.showEmptyState();
          this.activity.adapter.clear();
          return;
        }
        int pageSize = 20;
        // A short first page, for example 7 rows, is the whole history, so isLastPage blocks
        // load-more.
        if ((this.activity.pageIndex == 1) && (this.activity.records.size() < pageSize))
        {
          this.activity.listView.setAllLoaded();
          this.activity.isLastPage = true;
          this.activity.adapter.clear();
          this.activity.adapter.addAll(this.activity.records);
          this.activity.loadingLayout.showContent();
          return;
        }
        // Retry taps do not reset paging, so pageIndex can exceed 1 here. A short page then only
        // marks the end and leaves the adapter as it was.
        if ((this.activity.pageIndex > 1) && ((this.activity.records.isEmpty()) || (this.activity.records.size() < pageSize)))
        {
          this.activity.listView.setNoMoreData();
          this.activity.isLastPage = true;
          return;
        }
        this.activity.adapter.clear();
        this.activity.adapter.addAll(this.activity.records);
        // After a full first page of 20, the next load-more asks for page 2.
        this.activity.pageIndex += 1;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Turns off tap-to-retry on the loading layout for OK responses that did not return early
      // above.
      this.activity.loadingLayout.setClickable(false);
    }
    else
    {
      String message = JsonUtils.getMessage(response);
      ToastUtil.showToast(this.activity.context2, ErrorMessages.getErrorMessage(message));
    }
  }
}
