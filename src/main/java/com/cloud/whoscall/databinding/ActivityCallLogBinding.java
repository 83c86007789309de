/*
 * Binds the call-log activity layout to typed fields for its bottom navigation bar and list view.
 * inflate expands R.layout.activity_call_log and hands the root to bind, which finds both views by
 * ID and builds the binding only if both exist. The constructor is private and is called only from
 * bind, so a binding always holds non-null views.
 */
package com.cloud.whoscall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cloud.whoscall.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityCallLogBinding implements ViewBinding {
    @NonNull
    public final BottomNavigationView bottomNavigator;
    @NonNull
    public final ListView callLogView;
    @NonNull
    private final RelativeLayout rootView;

    private ActivityCallLogBinding(@NonNull RelativeLayout rootView, @NonNull BottomNavigationView bottomNavigator, @NonNull ListView callLogView) {
        this.rootView = rootView;
        this.bottomNavigator = bottomNavigator;
        this.callLogView = callLogView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCallLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCallLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_call_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCallLogBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break out of the labelled block leaves it holding the
        // ID that was not found.
        int id;
        missingId:
        {
            id = R.id.bottom_navigator;
            BottomNavigationView bottomNavigator = rootView.findViewById(id);
            if (bottomNavigator == null) {
                break missingId;
            }

            id = R.id.callLogView;
            ListView callLogView = rootView.findViewById(id);
            if (callLogView == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a RelativeLayout; any other root type
            // throws ClassCastException here.
            return new ActivityCallLogBinding((RelativeLayout) rootView, bottomNavigator, callLogView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
