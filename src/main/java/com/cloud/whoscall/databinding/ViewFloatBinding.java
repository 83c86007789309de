/*
 * Binds the floating view layout to typed fields for two buttons, an image view, a call-status
 * text view and the holder. inflate expands R.layout.view_float and passes the root to bind. bind
 * finds four child views by ID, then uses the root itself as notificationHolder, so that field and
 * getRoot return the same RelativeLayout. A binding exists only when all four lookups succeed.
 */
package com.cloud.whoscall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cloud.whoscall.R;

public final class ViewFloatBinding implements ViewBinding {
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button closeButton;
    @NonNull
    public final ImageView ivGif;
    @NonNull
    public final TextView notificationCallStatus;
    /**
     * Refers to the root view itself, not a separate child; bind fills it from the cast root.
     */
    @NonNull
    public final RelativeLayout notificationHolder;
    @NonNull
    private final RelativeLayout rootView;

    private ViewFloatBinding(@NonNull RelativeLayout rootView, @NonNull Button cancelButton, @NonNull Button closeButton, @NonNull ImageView ivGif, @NonNull TextView notificationCallStatus, @NonNull RelativeLayout notificationHolder) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.closeButton = closeButton;
        this.ivGif = ivGif;
        this.notificationCallStatus = notificationCallStatus;
        this.notificationHolder = notificationHolder;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewFloatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewFloatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only; attaching happens through addView, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.view_float, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewFloatBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break reports the first missing view. If close_button
        // is absent, cancel_button is found, id becomes R.id.close_button, and iv_gif and
        // notification_call_status are not checked.
        int id;
        missingId:
        {
            id = R.id.cancel_button;
            Button cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.close_button;
            Button closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.iv_gif;
            ImageView ivGif = rootView.findViewById(id);
            if (ivGif == null) {
                break missingId;
            }

            id = R.id.notification_call_status;
            TextView notificationCallStatus = rootView.findViewById(id);
            if (notificationCallStatus == null) {
                break missingId;
            }

            // The root itself serves as the holder, so it needs no lookup; the cast throws
            // ClassCastException if the root is not a RelativeLayout.
            RelativeLayout notificationHolder = (RelativeLayout) rootView;

            return new ViewFloatBinding((RelativeLayout) rootView, cancelButton, closeButton, ivGif,
                    notificationCallStatus, notificationHolder);
        }
        // Reached only through a break; getResourceName turns the failed ID into a readable name
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
