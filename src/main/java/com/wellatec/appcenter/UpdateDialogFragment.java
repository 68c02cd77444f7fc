/*
 * Asks the user to update an app, showing its name and a formatted message in a transparent,
 * untitled dialog. The app is read in onCreate from the arguments under "arg.app". The update and
 * close buttons both send clicks to onClick, which tells them apart by view id. Each callback
 * passes the dialog and the app to the host activity. The dialog never dismisses itself from a
 * button, so the host decides what follows.
 */
package com.wellatec.appcenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.catalog.AppInfo;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = UpdateDialogFragment.class.getSimpleName();

    /**
     * Null when the arguments lack "arg.app"; onCreateView reads its name for both text views.
     */
    public AppInfo app;

    /**
     * Bound in onAttach when the host implements the interface; cleared in onDetach.
     */
    public UpdateDialogListener listener;

    /**
     * Both methods receive the dialog so the host can dismiss it, and the app so it knows which
     * one the prompt was for.
     */
    public interface UpdateDialogListener {
        void onUpdateClicked(UpdateDialogFragment dialog, AppInfo app);
        void onCloseClicked(UpdateDialogFragment dialog, AppInfo app);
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
        // Both buttons share this handler; a click from any other view falls through the switch
        // unhandled.
        switch (view.getId()) {
            case R.id.button_close:
                if (null != listener) {
                    listener.onCloseClicked(this, app);
                }
                break;
            case R.id.button_update:
                if (null != listener) {
                    listener.onUpdateClicked(this, app);
                }
                break;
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
            // A failed cast is only logged, leaving listener null so both buttons do nothing.
            listener = (UpdateDialogListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, activity.getLocalClassName() + " must implement " + UpdateDialogListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getArguments();

        if (null != bundle) {
            // getParcelable returns null when the key is missing.
            app = bundle.getParcelable("arg.app");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_update, container, false);

        // transparent, untitled dialog window
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature is requested here, while the dialog's content view has not been set
        // yet.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // A tap outside or the back key closes the dialog without calling onCloseClicked, since
        // that path does not go through onClick.
        setCancelable(true);

        ((TextView)view.findViewById(R.id.app_name)).setText(app.name);
        ((TextView)view.findViewById(R.id.message)).setText(String.format(getString(R.string.update_dialog_message), app.name));

        ((Button)view.findViewById(R.id.button_update)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.button_close)).setOnClickListener(this);

        return view;
    }

}
