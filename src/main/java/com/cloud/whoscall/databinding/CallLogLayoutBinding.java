/*
 * Binds one call-log entry layout, rooted at a CardView, to its four text views for date,
 * location, name and type. inflate expands R.layout.call_log_layout and passes the root to bind,
 * which finds the four views by ID and builds the binding only if all of them are present. Each
 * inflate call creates a separate view tree, so each entry view gets its own binding instance.
 */
package com.cloud.whoscall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.cloud.whoscall.R;

public final class CallLogLayoutBinding implements ViewBinding {
    @NonNull
    public final TextView date;
    @NonNull
    public final TextView location;
    @NonNull
    public final TextView name;
    @NonNull
    private final CardView rootView;
    @NonNull
    public final TextView type;

    private CallLogLayoutBinding(@NonNull CardView rootView, @NonNull TextView date, @NonNull TextView location, @NonNull TextView name, @NonNull TextView type) {
        this.rootView = rootView;
        this.date = date;
        this.location = location;
        this.name = name;
        this.type = type;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CallLogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallLogLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only; attaching is done by addView below, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.call_log_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CallLogLayoutBinding bind(@NonNull View rootView) {
        // id tracks the current lookup so the exception can name it. If location is missing, date
        // is found first, id becomes R.id.location, the break skips the name and type lookups, and
        // the message names location.
        int id;
        missingId:
        {
            id = R.id.date;
            TextView date = rootView.findViewById(id);
            if (date == null) {
                break missingId;
            }

            id = R.id.location;
            TextView location = rootView.findViewById(id);
            if (location == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.type;
            TextView type = rootView.findViewById(id);
            if (type == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a CardView; any other root throws
            // ClassCastException.
            return new CallLogLayoutBinding((CardView) rootView, date, location, name, type);
        }
        // getResourceName turns the failed numeric ID into a readable resource name for the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
