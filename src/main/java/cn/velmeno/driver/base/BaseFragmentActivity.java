/*
 * Support-library activity base that stores itself as context and keeps ActivityCollector in step,
 * adding the activity in onCreate and removing it in onDestroy.
 */
package cn.velmeno.driver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.velmeno.driver.api.ActivityCollector;

public abstract class BaseFragmentActivity extends FragmentActivity {
	
	public Context context;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		context = this;
		
		// The add here and the remove in onDestroy keep the collector list matching live
		// activities.
		ActivityCollector.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.getInstance().removeActivity(this);
	}
}
