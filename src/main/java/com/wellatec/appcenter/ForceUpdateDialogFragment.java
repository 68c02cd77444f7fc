package com.wellatec.appcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

/**
 * Update prompt with a single update button; no app is attached, and every dismissal is reported
 * to the activity.
 */
public class ForceUpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ForceUpdateDialogFragment.class.getSimpleName();

    public ForceUpdateDialogListener listener;

    public interface ForceUpdateDialogListener {
        void onUpdateClicked();
        void onDismissed();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.listener = null;
    }

    /* View.OnClickListener get called when the user taps a button, we simply notify
     * the activity of the action.
     */
    @Override
    public void onClick(View view) {
        // Any view using this listener counts as an update tap; only button_update is registered
        // in onCreateView.
        if (null != listener) {
            listener.onUpdateClicked();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parent handles the dismissal before the activity is told. Fires on every way the
        // dialog goes away; once onDetach() clears listener, nothing is reported.
        super.onDismiss(dialog);
        if (null != listener) {
            listener.onDismissed();
        }
    }

    /**
     * Ensures that the calling activity meets the listener callback requirements.
     * @param activity the activity where the dialog will be created.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (ForceUpdateDialogListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, activity.getLocalClassName() + " must implement " + ForceUpdateDialogListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_force_update, container, false);

        // transparent, untitled dialog window
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // Unlike the update and coming-soon dialogs, an outside touch does not cancel this one.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);

        ((Button)view.findViewById(R.id.button_update)).setOnClickListener(this);

        return view;
    }

}
