/*
 * Binds the call notification layout to typed fields for its text views, image views and action
 * container. inflate expands R.layout.call_notification and passes the root to bind. bind resolves
 * six child views by ID and treats the root itself as the holder, so notificationHolder and
 * getRoot return the same RelativeLayout. The binding is built only when every lookup succeeds.
 * Otherwise bind throws with the resource name of the first ID it could not find.
 */
package com.cloud.whoscall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cloud.whoscall.R;

public final class CallNotificationBinding implements ViewBinding {
    @NonNull
    public final ImageView notificationAcceptCall;
    @NonNull
    public final LinearLayout notificationActionsHolder;
    @NonNull
    public final TextView notificationCallStatus;
    @NonNull
    public final TextView notificationCallerName;
    @NonNull
    public final ImageView notificationDeclineCall;
    /**
     * Same object as rootView; bind assigns the cast root here instead of looking up a child.
     */
    @NonNull
    public final RelativeLayout notificationHolder;
    @NonNull
    public final ImageView notificationThumbnail;
    @NonNull
    private final RelativeLayout rootView;

    private CallNotificationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView notificationAcceptCall, @NonNull LinearLayout notificationActionsHolder, @NonNull TextView notificationCallStatus, @NonNull TextView notificationCallerName, @NonNull ImageView notificationDeclineCall, @NonNull RelativeLayout notificationHolder, @NonNull ImageView notificationThumbnail) {
        this.rootView = rootView;
        this.notificationAcceptCall = notificationAcceptCall;
        this.notificationActionsHolder = notificationActionsHolder;
        this.notificationCallStatus = notificationCallStatus;
        this.notificationCallerName = notificationCallerName;
        this.notificationDeclineCall = notificationDeclineCall;
        this.notificationHolder = notificationHolder;
        this.notificationThumbnail = notificationThumbnail;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CallNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives the root layout parameters only; a true attachToParent with a null
        // parent fails at addView with NullPointerException.
        View root = inflater.inflate(R.layout.call_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CallNotificationBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so after a break it names exactly the view that
        // was missing. For example, a layout without notification_caller_name passes the first
        // three checks, then leaves the block with id set to R.id.notification_caller_name.
        int id;
        missingId:
        {
            id = R.id.notification_accept_call;
            ImageView notificationAcceptCall = rootView.findViewById(id);
            if (notificationAcceptCall == null) {
                break missingId;
            }

            id = R.id.notification_actions_holder;
            LinearLayout notificationActionsHolder = rootView.findViewById(id);
            if (notificationActionsHolder == null) {
                break missingId;
            }

            id = R.id.notification_call_status;
            TextView notificationCallStatus = rootView.findViewById(id);
            if (notificationCallStatus == null) {
                break missingId;
            }

            id = R.id.notification_caller_name;
            TextView notificationCallerName = rootView.findViewById(id);
            if (notificationCallerName == null) {
                break missingId;
            }

            id = R.id.notification_decline_call;
            ImageView notificationDeclineCall = rootView.findViewById(id);
            if (notificationDeclineCall == null) {
                break missingId;
            }

            // No lookup and no id update happen here, because the holder is the root itself. The
            // cast throws ClassCastException if the root is not a RelativeLayout. Because the
            // thumbnail step below sets id first, a missing thumbnail is still reported correctly.
            RelativeLayout notificationHolder = (RelativeLayout) rootView;

            id = R.id.notification_thumbnail;
            ImageView notificationThumbnail = rootView.findViewById(id);
            if (notificationThumbnail == null) {
                break missingId;
            }

            // The root is passed twice, once as rootView and once as notificationHolder.
            return new CallNotificationBinding((RelativeLayout) rootView, notificationAcceptCall,
                    notificationActionsHolder, notificationCallStatus, notificationCallerName,
                    notificationDeclineCall, notificationHolder, notificationThumbnail);
        }
        // Only a break reaches this point; the numeric ID is converted to its resource name for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
