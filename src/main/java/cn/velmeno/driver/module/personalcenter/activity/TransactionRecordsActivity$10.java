package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.Deal;
import cn.velmeno.driver.model.Deal.DataA.Data.DealItem;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

/**
 * Callback for loadNextPage. It appends the returned page to records instead of replacing them.
 */
class TransactionRecordsActivity$10
  extends ResultCallback
{
  final TransactionRecordsActivity activity;
  
  TransactionRecordsActivity$10(TransactionRecordsActivity activity)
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
  }
  
  public boolean onBefore(Request request, Context context)
  {
    // Returning false stops the request and shows the network error state instead.
    boolean connected = NetworkUtils.isNetworkAvailable(this.activity.context2);
    if (!connected)
    {
      this.activity.loadingLayout.showError();
      ToastUtil.showToast(this.activity.context2, "网络连接失败，请检查一下网络设置");
      this.activity.emptyImage.setImageResource(R.drawable.retry_btn_bg);
      this.activity.emptyText.setText("网络连接失败，请检查一下网络设置");
    }
    return connected;
  }
  
  public void handleResponse(String response)
  {
    this.activity.listView.onRefreshComplete();
    if (JsonUtils.isStatusOk(response))
    {
      Gson gson = new Gson();
      try
      {
        Deal deal = (Deal)gson.fromJson(response, Deal.class);
        
        ArrayList<DealItem> data = (ArrayList<DealItem>) deal.data.data.data;
        int pageSize = 20;
        // A short or empty later page marks the end. Its rows are still appended, pageIndex stays
        // put, and further load-more calls are ignored.
        if ((this.activity.pageIndex > 1) && ((data.isEmpty()) || (data.size() < pageSize)))
        {
          this.activity.listView.setNoMoreData();
          this.activity.isLastPage = true;
          this.activity.records.addAll(deal.data.data.data);
          
          this.activity.adapter.replaceAll(this.activity.records);
          return;
        }
        this.activity.records.addAll(deal.data.data.data);
        
        this.activity.adapter.replaceAll(this.activity.records);
        
        // Only a full page advances the index. For example, page 2 returning 20 rows makes the
        // next request ask for page 3.
        this.activity.pageIndex += 1;
      }
      catch (Exception e)
      {
        // On a parse failure, records and pageIndex stay unchanged and the content is still shown.
        e.printStackTrace();
      }
      this.activity.loadingLayout.showContent();
    }
    else
    {
      String message = JsonUtils.getMessage(response);
      ToastUtil.showToast(this.activity.context2, ErrorMessages.getErrorMessage(message));
      this.activity.listView.onRefreshComplete();
      this.activity.loadingLayout.showContent();
    }
  }
}
