/*
 * Shows a dialog that takes the user through up to three pages in a ViewFlipper: industry pick,
 * analytics opt-in and loading. onCreate reads which pages to show from the arguments, and
 * onCreateView adds them in that order. Answers go to the hosting activity through SetupListener,
 * and each answer moves the flipper on by one page. While the loading page is in use, a local
 * broadcast receiver registered from onStart to onStop takes load results and sets the
 * contentLoaded, imagesPreloaded and loadFailed flags. Setup is reported complete once the opt-in
 * has been answered and both load flags are true, whichever happens last.
 */
package app.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.Industry;
import app.listing.ImagePreloader;

import com.wellatec.appcenter.R;
import com.wellatec.appcenter.async.AppsDownloadService;

import java.util.ArrayList;

public class SetupDialogFragment extends DialogFragment implements
        IndustryView.IndustryViewListener,
        LoadingView.LoadingViewListener,
        ImagePreloader.PreloadCallback, OptInView.OptInViewListener {

    public static final String LOG_TAG = SetupDialogFragment.class.getSimpleName();

    public boolean showIndustry; // Should this call ask about industry?
    public boolean showAnalytics; // Should this call ask about opt-in for analytics?
    public boolean showLoading; // Should this call start up the loading view?

    /**
     * onOptInAnswered finishes setup only when both of these flags are true. Without a loading
     * page they are set true up front; with one, load results reaching LoadResultReceiver set
     * them.
     */
    public boolean contentLoaded = false;
    public boolean imagesPreloaded = false;
    public boolean loadFailed = false; // Has the initial loading failed to connect?
    /**
     * Set when the opt-in is answered and never cleared. Result 0 checks it to decide whether to
     * complete setup at once.
     */
    public boolean optInChosen = false;

    public ViewFlipper flipper;
    public IndustryView industryView;
    public LoadingView loadingView;
    public OptInView optInView;
    /**
     * Preloads the images listed in result-4 broadcasts, with this fragment given as its callback.
     */
    public ImagePreloader presenter;
    public LoadResultReceiver resultReceiver;
    public LocalBroadcastManager broadcastManager;
    /**
     * The hosting activity, set in onAttach only if it implements SetupListener, and cleared in
     * onDetach.
     */
    public SetupListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_dialog, container, false);

        // configure the dialog
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true); // mark the dialog as cancelable

        flipper = (ViewFlipper) view.findViewById(R.id.question_pages);
        // Clearing the flipper first means it holds only the pages added below, in the order
        // industry, opt-in, loading.
        flipper.removeAllViews();

        presenter = new ImagePreloader(getActivity(), this);

        // Only shows specified views
        if (showIndustry) {
            industryView = new IndustryView(getActivity());
            industryView.setListener(this);
            flipper.addView(industryView);
        }

        if (showAnalytics) {
            optInView = new OptInView(getActivity());
            optInView.setListener(this);
            optInView.setTitle(R.string.setup_optin_title);
            optInView.setMessage(R.string.setup_optin_message);
            flipper.addView(optInView);
        }
        // The loading page is added last, so showNextQuestion reaches it only after the earlier
        // pages. When it is the only page, it shows first.
        if (showLoading) {
            loadingView = new LoadingView(getActivity());
            loadingView.setListener(this);
            flipper.addView(loadingView);
            // Both flags start false, so with a loading page only a result-0 broadcast can satisfy
            // the completion check. Without one they are true from the start.
            contentLoaded = false;
            imagesPreloaded = false;
        } else {
            contentLoaded = true;
            imagesPreloaded = true;
        }
        loadFailed = false;

        return view;
    }

    // Reads which questions to show from the arguments
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each missing key reads as false, and with no arguments at all no page is added.
        final BaseBundle argumentsBundle = this.getArguments();
        if (argumentsBundle != null) {
            showIndustry = argumentsBundle.getBoolean("arg.show.industry");
            showAnalytics = this.getArguments().getBoolean("arg.show.analytics");
            showLoading = this.getArguments().getBoolean("arg.show.loading");
        }
    }

    // Starts listening for load results
    @Override
    public final void onStart() {
        super.onStart();

        // The receiver is registered only when loading is shown, and onStop unregisters under the
        // same check, so showLoading must not change between onStart and onStop.
        if (showLoading) {
            resultReceiver = new LoadResultReceiver();
            broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            // The receiver gets only local broadcasts that match
            // AppsDownloadService.ACTION_FILTER.
            broadcastManager.registerReceiver(resultReceiver, AppsDownloadService.ACTION_FILTER);
        }
    }

    // Stops listening for load results
    @Override
    public final void onStop() {
        super.onStop();

        if (showLoading) {
            broadcastManager.unregisterReceiver(resultReceiver);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, allowed by setCancelable above, is only reported to the activity;
        // no setup flags change.
        if (listener != null) {
            listener.onDialogCancelled();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the cast fails, the error is logged and listener keeps its earlier value, so the
            // dialog still runs but reports nothing.
            listener = (SetupListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.getLocalClassName() + " must implement " + SetupListener.class.getSimpleName());
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // After this, callbacks to the activity stop until onAttach sets the listener again.
        listener = null;
    }

    @Override
    public final void onIndustryPicked(@NonNull Industry industry) {
        if (listener != null) {
            listener.onIndustryPicked(industry);
        }

        // go to the next screen
        showNextQuestion();
    }

    @Override
    public final void onOptInAnswered(View sender, boolean optIn) {
        // Only an answer from this dialog's own opt-in page is acted on.
        if (optInView == sender) {
            if (listener != null) {
                listener.onOptInChanged(optIn);
            }
            optInChosen = true;
            // There are three outcomes. If both flags are true, setup completes now. If there is a
            // loading page, the user moves to it in loading or retry mode to match loadFailed, and
            // completion waits for result 0. Otherwise setup completes. Example: if result 1 came
            // before the answer, contentLoaded is true but imagesPreloaded is false, so the user
            // moves to the loading page.
            if (contentLoaded && imagesPreloaded) {
                if (listener != null) {
                    listener.onSetupComplete();
                }
            } else if (showLoading) {
                if (!loadFailed) {
                    loadingView.showLoading();
                    // A progress of 0 of 1 shows "0%".
                    loadingView.setProgress(0, 1);
                } else {
                    loadingView.showRetry();
                }
                showNextQuestion();
            } else {
                if (listener != null) {
                    listener.onSetupComplete();
                }
            }

        }
    }

    @Override
    public final void onRetryButtonTapped() {
        if (listener != null) {
            listener.onRetryRequested();
        }
        loadingView.showLoading();
        loadingView.setProgress(0, 1);
        imagesPreloaded = false;
        contentLoaded = false;
    }

    public final void showNextQuestion() {
        // Are we at the last question? If so, there is nothing to advance to
        if (flipper.getDisplayedChild() >= flipper.getChildCount() - 1) {
            return;
        }

        // Show the next child, animated to show sliding forward
        flipper.setInAnimation(createSlideCompleteAnimation(true));
        flipper.setOutAnimation(createSlideCompleteAnimation(false));
        flipper.showNext();
    }

    /**
     * Slides a page across the full parent width. slideIn moves it from 1.0 (off the right edge)
     * to 0.0, and the outgoing page moves from 0.0 to -1.0 (off the left). Both run for 200 ms at
     * a linear rate, so the two pages move in step.
     */
    private Animation createSlideCompleteAnimation(boolean slideIn) {
        final float edge = slideIn ? 1.0f : 0.0f;
        final Animation slideAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, edge,
                TranslateAnimation.RELATIVE_TO_PARENT, edge - 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        slideAnimation.setDuration(200);
        slideAnimation.setInterpolator(new LinearInterpolator());
        slideAnimation.setAnimationListener(null);
        return slideAnimation;
    }

    public final class LoadResultReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra reads as -1, falls to the default branch and is logged as
                // unknown.
                final int result = intent.getIntExtra("service.result", -1);
                Log.d(LOG_TAG, String.format("broadcast received: result %d", result));

                switch (result) {
                    // 0 marks both loaded and 1 marks only the content. 2 and 3 are failures that
                    // switch the loading page to retry.
                    case 0:
                        contentLoaded = true;
                        loadFailed = false;
                        imagesPreloaded = true;
                        // Completes only if the opt-in was already answered and the activity is
                        // not finishing. Otherwise onOptInAnswered completes setup later, when it
                        // finds both flags true.
                        if (optInChosen && !getActivity().isFinishing()) listener.onSetupComplete();
                        break;
                    case 1:
                        // Result 1 leaves imagesPreloaded as it was, so setup cannot complete
                        // until a result 0 arrives.
                        contentLoaded = true;
                        loadFailed = false;
                        break;
                    case 2:
                    case 3:
                        contentLoaded = false;
                        loadFailed = true;
                        // Retry mode is set even if the user is still on an earlier page.
                        // onOptInAnswered applies the mode again from loadFailed when moving on.
                        loadingView.showRetry();
                        break;
                    case 4:
                        final ArrayList toPreload = intent.getParcelableArrayListExtra("service.preload");
                        // Preloading clears imagesPreloaded until a later result 0 sets it
                        // again.
                        imagesPreloaded = false;
                        presenter.preload(toPreload);
                        break;
                    default:
                        // Result 5 shares the default branch, so it dismisses the dialog and still
                        // logs the unknown-result warning.
                        if (result == 5) {
                            // dismiss the dialog
                            dismiss();
                        }
                        Log.w(LOG_TAG, "unknown load result");
                        break;
                }
            }
        }
    }

    /**
     * The hosting activity must implement this, because onAttach casts it to this interface to
     * receive the setup events.
     */
    public interface SetupListener {
        void onIndustryPicked(@NonNull Industry industry);

        void onOptInChanged(boolean optIn);

        void onRetryRequested();

        void onSetupComplete();

        void onDialogCancelled();
    }
}
