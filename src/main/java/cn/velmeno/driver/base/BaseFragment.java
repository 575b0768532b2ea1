/*
 * Support-library Fragment base that builds its root view once through createView and returns the
 * same view each time onCreateView runs. It detaches that view from its parent in onDestroyView,
 * so it can be attached again when the fragment's view is recreated.
 */
package cn.velmeno.driver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public abstract View createView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInState);
    public View rootView = null;

    public Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured once, at creation, so context stays the hosting activity from then on.
        if (context == null) {
            context = getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createView runs only on the first call. Later calls reuse the cached view, and widget
        // state in it survives view recreation.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view must leave its old container. Otherwise adding it to a new container
        // fails because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            if (rootView != null) {
                parent.removeView(rootView);
            }
        }
    }

}
