/*
 * Platform-Fragment version of the cached-root-view base. Unlike BaseFragment it calls bindViews
 * every time onCreateView runs, so variables are rebound to the same cached view each time.
 */
package cn.velmeno.driver.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类。提供最基本的方法定义
 */
public abstract class BaseFragment2 extends Fragment {

    protected View rootView = null;
    public Context context = null;

    /**
     * 创建自定义的界面内容
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInState);
    /**
     * 绑定视图与变量
     */
    protected abstract void bindViews(View contentView);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only set when still null, so a context assigned before onCreate is kept.
        if (context == null) {
            context = getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        //绑定视图与变量
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching lets the retained root be added to a fresh container on the next onCreateView.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            if (rootView != null) {
                parent.removeView(rootView);
            }
        }
    }
}
