/*
 * FragmentActivity base with no abstract hooks. It registers with ActivityCollector and applies
 * the same swipe-back helper d calls as the other bases at creation, post-creation and
 * destruction.
 */
package cn.velmeno.driver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.velmeno.driver.api.ActivityCollector;

import com.library.swipebackhelper.d;

public abstract class BaseFragmentActivity3 extends FragmentActivity {

	public Context context;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		this.context = this;
		ActivityCollector.getInstance().addActivity(this);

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
		ActivityCollector.getInstance().removeActivity(this);
		// Both the collector removal and the helper teardown run after super.onDestroy.
		d.d(this);
	}
}
