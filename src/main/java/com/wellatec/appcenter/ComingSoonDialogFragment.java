/*
 * Shows an app from the catalog in a transparent, untitled dialog with its name, description and
 * the device kinds it is offered for. The app comes from the fragment arguments under "arg.app".
 * onAttach binds the host activity as the listener, onCreate reads the app, and onCreateView fills
 * the layout from it. The close button only reports the tap to the listener; the dialog does not
 * dismiss itself, so the host decides what happens. onDetach clears the listener, so a tap after
 * detaching reaches no activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.catalog.AppInfo;

public class ComingSoonDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ComingSoonDialogFragment.class.getSimpleName();

    /**
     * Set only from the arguments in onCreate, and read by onCreateView for the title, message and
     * availability row.
     */
    public AppInfo app;

    /**
     * Stays null when the host activity does not implement the interface; every callback site
     * checks for null first, so taps are then ignored.
     */
    public ComingSoonDialogListener listener;

    /**
     * The dialog passes itself so the host can dismiss it.
     */
    public interface ComingSoonDialogListener {
        void onCloseClicked(ComingSoonDialogFragment dialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the old activity so a late click cannot call into it.
        this.listener = null;
    }

    /* View.OnClickListener get called when the user taps a button, we simply notify
     * the activity of the action.
     */
    @Override
    public void onClick(View view) {
        // Only the close button has this fragment set as its click handler, so it is the only id
        // handled here.
        switch (view.getId()) {
            case R.id.button_close:
                if (null != listener) {
                    listener.onCloseClicked(this);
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
            // A failed cast is logged rather than rethrown, so the dialog still opens but its
            // close button does nothing.
            listener = (ComingSoonDialogListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, activity.getLocalClassName() + " must implement " + ComingSoonDialogListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = this.getArguments();

        if (null != bundle) {
            // Stays null when the key is absent; onCreateView then has no app to read.
            app = bundle.getParcelable("arg.app");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_comingsoon, container, false);

        // transparent, untitled dialog window
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window feature is requested here, while the dialog's content view has not been set
        // yet.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // Together with setCancelable(true), a tap outside or the back key cancels the dialog
        // without going through onClick.
        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        
        ((TextView)view.findViewById(R.id.title)).setText(app.name);
        ((TextView)view.findViewById(R.id.message)).setText(app.description);

        LinearLayout availabilityContainer = (LinearLayout) view.findViewById(R.id.availability_container);
        ImageView deviceAvailabilityImage = (ImageView) view.findViewById(R.id.device_availability_image);
        TextView availabilityText = (TextView) view.findViewById(R.id.availability_text);
        // "Both" is checked first so an app typed ["phone", "tablet"] shows the combined icon;
        // ["tablet"] alone falls to the next branch.
        if(app.types.contains("tablet") && app.types.contains("phone")){
            availabilityContainer.setVisibility(View.VISIBLE);
            deviceAvailabilityImage.setImageResource(R.drawable.ic_available_both);
            availabilityText.setText(R.string.available_for_both);
        } else if(app.types.contains("tablet")){
            availabilityContainer.setVisibility(View.VISIBLE);
            deviceAvailabilityImage.setImageResource(R.drawable.ic_available_tablet);
            availabilityText.setText(R.string.available_for_tablet);
        } else if(app.types.contains("phone")){
            availabilityContainer.setVisibility(View.VISIBLE);
            deviceAvailabilityImage.setImageResource(R.drawable.ic_available_phone);
            availabilityText.setText(R.string.available_for_phone);
        } else {
            // INVISIBLE, unlike GONE, keeps the row's space, so the layout does not shift when an
            // app lists neither type.
            availabilityContainer.setVisibility(View.INVISIBLE);
        }

        ((Button)view.findViewById(R.id.button_close)).setOnClickListener(this);

        return view;
    }

}
