/*
 * Base activity that registers itself with ActivityCollector and calls four abstract setup hooks
 * in a fixed order. It also drives the swipe-back helper d at creation, post-creation and
 * destruction.
 */
package cn.velmeno.driver.base;

import android.content.Context;
import android.os.Bundle;

import cn.velmeno.driver.api.ActivityCollector;
import cn.velmeno.driver.ui.ToastUtil;

import com.library.swipebackhelper.d;

public abstract class BaseActivity extends BaseFragmentActivity {
	
	protected ActivityCollector activityManager;


	protected abstract void parseIntent(Bundle bundle);
	protected abstract void initView();
	protected abstract void initListener();
	protected abstract void initData();

	public Context context2;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// BaseFragmentActivity.onCreate has already called addActivity, so ActivityCollector
		// receives this activity twice; removeActivity is likewise called twice on destroy.
		activityManager = ActivityCollector.getInstance();
		activityManager.addActivity(this);
		context2 = this;

		// parseIntent gets the saved-state bundle, not the intent extras. Views are built before
		// listeners attach and data loads last.
		this.parseIntent(bundle);
		this.initView();
		this.initListener();
		this.initData();

		d.b(this);
		d.a(this)
				.b(true)
				.a(0.5f)
				.a(false);

	}



	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		d.c(this);

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing, so it does not outlive the closing screen.
		ToastUtil.cancelToast();
		activityManager.removeActivity(this);


		d.d(this);
	}
}
