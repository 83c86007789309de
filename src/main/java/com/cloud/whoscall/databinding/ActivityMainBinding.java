/*
 * Binds the main activity layout to typed fields for its buttons, layouts, switch, edit field,
 * list view, status label and bottom navigation bar. inflate expands R.layout.activity_main and
 * passes the root to bind. bind resolves nine child views by ID in a fixed order and constructs
 * the binding only when all of them are found. The private constructor is called only from bind,
 * so every public field of a binding is non-null. If any lookup fails, no binding is created and
 * bind throws instead.
 */
package com.cloud.whoscall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.cloud.whoscall.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final Button activateButton;
    @NonNull
    public final LinearLayout blackListLayout;
    @NonNull
    public final LinearLayout blockLayout;
    @NonNull
    public final BottomNavigationView bottomNavigator;
    @NonNull
    public final SwitchCompat declineScamCall;
    @NonNull
    public final Button idBtnAdd;
    @NonNull
    public final EditText idEdtItemName;
    @NonNull
    public final ListView listView;
    @NonNull
    public final TextView statusLabel;

    @NonNull
    private final RelativeLayout rootView;

    private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull Button activateButton, @NonNull LinearLayout blackListLayout, @NonNull LinearLayout blockLayout, @NonNull BottomNavigationView bottomNavigator, @NonNull SwitchCompat declineScamCall, @NonNull Button idBtnAdd, @NonNull EditText idEdtItemName, @NonNull ListView listView, @NonNull TextView statusLabel) {
        this.rootView = rootView;
        this.activateButton = activateButton;
        this.blackListLayout = blackListLayout;
        this.blockLayout = blockLayout;
        this.bottomNavigator = bottomNavigator;
        this.declineScamCall = declineScamCall;
        this.idBtnAdd = idBtnAdd;
        this.idEdtItemName = idEdtItemName;
        this.listView = listView;
        this.statusLabel = statusLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form inflates with no parent, so the root gets no parent-derived layout
        // parameters and is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and calling addView afterwards uses the parent only as the source of
        // layout parameters; with attachToParent true and a null parent, addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each step assigns id before calling findViewById, so a break leaves id naming the first
        // view that was not found. For example, if the layout lacks declineScamCall, the four
        // earlier lookups succeed and id holds R.id.declineScamCall. The exception then reports
        // that resource name, and the four later views are never checked.
        int id;
        missingId:
        {
            id = R.id.activateButton;
            Button activateButton = rootView.findViewById(id);
            if (activateButton == null) {
                break missingId;
            }

            id = R.id.blackListLayout;
            LinearLayout blackListLayout = rootView.findViewById(id);
            if (blackListLayout == null) {
                break missingId;
            }

            id = R.id.blockLayout;
            LinearLayout blockLayout = rootView.findViewById(id);
            if (blockLayout == null) {
                break missingId;
            }

            id = R.id.bottom_navigator;
            BottomNavigationView bottomNavigator = rootView.findViewById(id);
            if (bottomNavigator == null) {
                break missingId;
            }

            id = R.id.declineScamCall;
            SwitchCompat declineScamCall = rootView.findViewById(id);
            if (declineScamCall == null) {
                break missingId;
            }

            id = R.id.idBtnAdd;
            Button idBtnAdd = rootView.findViewById(id);
            if (idBtnAdd == null) {
                break missingId;
            }

            id = R.id.idEdtItemName;
            EditText idEdtItemName = rootView.findViewById(id);
            if (idEdtItemName == null) {
                break missingId;
            }

            id = R.id.listView;
            ListView listView = rootView.findViewById(id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.statusLabel;
            TextView statusLabel = rootView.findViewById(id);
            if (statusLabel == null) {
                break missingId;
            }

            // All nine lookups have succeeded at this point; the root must be a RelativeLayout or
            // the cast throws ClassCastException.
            return new ActivityMainBinding((RelativeLayout) rootView, activateButton, blackListLayout,
                    blockLayout, bottomNavigator, declineScamCall, idBtnAdd, idEdtItemName, listView,
                    statusLabel);
        }
        // Reached only through a break. getResourceName converts the numeric ID into its resource
        // name, so the message identifies the missing element in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
