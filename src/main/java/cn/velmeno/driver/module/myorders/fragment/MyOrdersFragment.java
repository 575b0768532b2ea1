/*
 * Top-level orders screen with three tabs (waiting confirmation, in progress, ended) that swap
 * child fragments inside R.id.content. Each child fragment is created the first time its tab is
 * chosen and is afterwards only hidden and shown, so switching tabs keeps its state instead of
 * rebuilding it. Tab taps and EventBus switch events all end in selectTab. Taps, and one of the
 * events, first tell the host through IntSelectListener which index from 1 to 3 became active. The
 * EventBus registration lasts from onCreate to onDestroy.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.event.EventSwitch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的订单Fragment
 */
public class MyOrdersFragment extends BaseFragment implements View.OnClickListener{
    private TextView tabWaitingConfirm;
    private TextView tabInProgress;
    private TextView tabEnded;

    private FragmentManager fragmentManager;
    private WaitingConfirmFragment waitingConfirmFragment;
    private OrdersInProgressFragment inProgressFragment;
    private OrdersEndedFragment endedFragment;
    private IntSelectListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement IntSelectListener fails here at once, because onClick
            // and the event handler call the listener without a null check.
            listener = (IntSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHandleFreshDataListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_my_orders,container,false);

        tabWaitingConfirm=(TextView)view.findViewById(R.id.tab_waiting);
        tabInProgress=(TextView)view.findViewById(R.id.tab_in_progress);
        tabEnded=(TextView)view.findViewById(R.id.tab_end);

        tabWaitingConfirm.setOnClickListener(this);
        tabInProgress.setOnClickListener(this);
        tabEnded.setOnClickListener(this);

        fragmentManager=getChildFragmentManager();

        // Tab 1 is the starting tab. This call must follow the findViewById calls because
        // resetTabs restyles all three tab views.
        selectTab(1);
        return view;
    }

    /**
     * All changes go into one transaction: hide every existing child, then show or add the chosen
     * one. For example, choosing 2 right after start hides the waiting fragment, then creates the
     * in-progress fragment, adds and shows it. Tab 2 turns orange (#FF8000) while the other tabs
     * stay grey (#666666). An index outside 1–3 leaves every child hidden and every tab grey.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        resetTabs(transaction);
        switch (index) {
            case 1:
                if (waitingConfirmFragment != null) {
                    transaction.show(waitingConfirmFragment);
                } else {
                    waitingConfirmFragment = new WaitingConfirmFragment();
                    transaction.add(R.id.content, waitingConfirmFragment).show(waitingConfirmFragment);
                }
                tabWaitingConfirm.setBackgroundResource(R.drawable.tab_selected);
                tabWaitingConfirm.setTextColor(Color.parseColor("#FF8000"));
                break;
            case 2:
                if (inProgressFragment != null) {
                    transaction.show(inProgressFragment);
                } else {
                    inProgressFragment = new OrdersInProgressFragment();
                    transaction.add(R.id.content, inProgressFragment).show(inProgressFragment);
                }
                tabInProgress.setBackgroundResource(R.drawable.tab_shape2);
                tabInProgress.setTextColor(Color.parseColor("#FF8000"));
                break;
            case 3:
                if (endedFragment != null) {
                    transaction.show(endedFragment);
                } else {
                    endedFragment = new OrdersEndedFragment();
                    transaction.add(R.id.content, endedFragment).show(endedFragment);
                }
                tabEnded.setBackgroundResource(R.drawable.tab_shape3);
                tabEnded.setTextColor(Color.parseColor("#FF8000"));
                break;
        }
        // commit() schedules the transaction rather than running it at once, so the fragments
        // change on a later pass of the main thread.
        transaction.commit();
    }

    @SuppressLint("NewApi")
    public void resetTabs(FragmentTransaction transaction) {
        if (waitingConfirmFragment != null) {
            transaction.hide(waitingConfirmFragment);
        }
        if (inProgressFragment != null) {
            transaction.hide(inProgressFragment);
        }
        if (endedFragment != null) {
            transaction.hide(endedFragment);
        }
        tabWaitingConfirm.setBackgroundResource(R.drawable.tab_shape4);
        tabWaitingConfirm.setTextColor(Color.parseColor("#666666"));
        tabInProgress.setBackgroundResource(R.drawable.tab_shape1);
        tabInProgress.setTextColor(Color.parseColor("#666666"));
        tabEnded.setBackgroundResource(R.drawable.tab_selector);
        tabEnded.setTextColor(Color.parseColor("#666666"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_waiting:
                listener.onSelected(1);
                selectTab(1);
                break;
            case R.id.tab_in_progress:
                listener.onSelected(2);
                selectTab(2);
                break;
            case R.id.tab_end:
                listener.onSelected(3);
                selectTab(3);
                break;

        }
    }

    @Subscribe
    public void onEventMainThread(EventSwitch event) {
        if (event != null) {
            if (event.getBehavior() == 5001) {
                selectTab(1);
            }
            if (event.getBehavior() == 5003) {
                listener.onSelected(3);
                selectTab(3);
            }
            if (event.getBehavior() == 5005) {
                selectTab(2);
            }
        }

    }

}
