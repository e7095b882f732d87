package com.baidu.carlifevehicle.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.carlifevehicle.activity.MainActivity;

/**
 * Base of the screens: the activity, context and fragment manager come from the inflater's
 * context (an activity) when the view is created.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;
    protected ViewGroup mContentView;
    protected CarLifeFragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        mActivity = (Activity) mContext;
        mFragmentManager = CarLifeFragmentManager.getInstance();
        return mContentView;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) mActivity;
    }

    public boolean onBackPressed() {
        return false;
    }
}
