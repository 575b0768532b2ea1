package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.text.TextUtils;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.model.Deal.DataA.Data.DealItem;
import cn.velmeno.driver.util.DateUtils;
import cn.velmeno.driver.util.NumberFormatUtils;

import java.util.List;

/**
 * Binds one DealItem row: its item text, formatted create_time and amount.
 */
class TransactionRecordsActivity$8
  extends QuickAdapter<DealItem>
{
  TransactionRecordsActivity$8(TransactionRecordsActivity activity, Context context, int layoutId, List data)
  {
    super(context, layoutId, data);
  }
  
  protected void convert(BaseAdapterHelper helper, DealItem item)
  {
    bindItem(helper, item);
  }
  
  protected void bindItem(BaseAdapterHelper helper, DealItem item)
  {
    helper.setText(R.id.transaction_records_content, item.item);
    
    helper.setText(R.id.transaction_records_time, DateUtils.formatDateTime(item.create_time));
    // An empty total leaves the amount blank. Otherwise "+" is prefixed to total formatted to two
    // decimals.
    if (TextUtils.isEmpty(item.total)) {
      helper.setText(R.id.transaction_records_money, "");
    } else {
      helper.setText(R.id.transaction_records_money, "+" + NumberFormatUtils.formatDecimal(item.total, 2));
    }
  }
}
