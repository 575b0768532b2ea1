/*
 * Same setup as BaseActivity, but it extends FragmentActivity directly, so ActivityCollector gets
 * a single add and remove. Abstract hooks run in a fixed order, and swipe-back helper d calls span
 * onCreate, onPostCreate and onDestroy.
 */
package cn.velmeno.driver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.velmeno.driver.api.ActivityCollector;
import cn.velmeno.driver.ui.ToastUtil;

import com.library.swipebackhelper.d;

public abstract class BaseFragmentActivity2 extends FragmentActivity {

	protected ActivityCollector activityManager;


	protected abstract void parseIntent(Bundle bundle);
	protected abstract void initView();
	protected abstract void initListener();
	protected abstract void initData();
	
	public Context context;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		this.activityManager = ActivityCollector.getInstance();
		this.activityManager.addActivity(this);
		this.context = this;

		// parseIntent receives the saved-state bundle; it is null on first launch.
		this.parseIntent(bundle);
		this.initView();
		this.initListener();
		this.initData();

		// Runs after the subclass hooks, so the helper is set up once views already exist.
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
		// Clears any pending toast before the activity is dropped from the collector.
		ToastUtil.cancelToast();
		activityManager.removeActivity(this);


		d.d(this);
	}




}
