package com.wellatec.appcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

/**
 * Environment selection support.
 */
public class EnvironmentDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = EnvironmentDialogFragment.class.getSimpleName();

    public EnvironmentSelectionListener listener;

    /**
     * Environment selection listener interface for notifying the activity of the user selection.
     */
    public interface EnvironmentSelectionListener {

        /**
         * Required call back for a dialog item selection.
         *
         * @param envUrl - Selected environment url
         */
        void onEnvironmentSelected(String envUrl);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters: onItemClick maps position 0 to PROD and 1 to QA, so reordering or adding
        // entries needs a matching case.
        final String items[] = {"PROD", "QA"};

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);

        final ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Choose Environment")
                .setMessage("App will be restarted!")
                .setView(list)
                .setCancelable(true)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Once this is cleared, selections reach no activity; the null checks in onItemClick rely
        // on it.
        listener = null;
    }

    /* OnItemClickListener method(s) */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions other than 0 and 1 select nothing, yet still reach the call after the switch.
        switch (position) {
            case 0:
                /* the user selected PROD */
                if (null != listener) {
                    listener.onEnvironmentSelected("https://prod-cdn.example");
                }

                break;
            case 1:
                /* the user selected QA */
                if (null != listener) {
                    listener.onEnvironmentSelected("https://qa-cdn.example");
                }

                break;
            default:
                break;
        }

        dismiss();
    }

    /* Support methods */

    /**
     * Ensures that the calling activity meets the listener callback requirements.
     *
     * @param activity the activity where the dialog will be created.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A failed cast is only logged, not rethrown: listener stays null and every selection is
        // silently ignored.
        try {
            listener = (EnvironmentSelectionListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, activity.getLocalClassName() + " must implement " + EnvironmentSelectionListener.class.getSimpleName());
        }
    }
}
