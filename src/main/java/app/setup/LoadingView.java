/*
 * Shows either a loading spinner with a percent readout or a retry message with a button, one mode
 * at a time. showLoading and showRetry switch between the two modes by setting visibility, and the
 * constructor starts in loading mode. setProgress writes a rounded percentage. A tap on the retry
 * button goes to the listener given through setListener.
 */
package app.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wellatec.appcenter.R;

public final class LoadingView extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the spinner and the percent text, which are hidden together in retry mode.
     */
    public View loadingContainer;

    public TextView percentText;
    public TextView retryMessage;
    public Button retryButton;

    public LoadingViewListener listener;

    public LoadingView(FragmentActivity context) {
        super(context);

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.setup_appcenter_loading, this);
        loadingContainer = view.findViewById(R.id.loading_view);
        final ProgressBar loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        percentText = (TextView)view.findViewById(R.id.loading_percent);

        retryMessage = (TextView)view.findViewById(R.id.retry_message);
        retryButton = (Button)view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        // Starting in loading mode keeps the retry message and button hidden until showRetry is
        // called.
        showLoading();
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.retry_button) {
            if (listener != null) {
                listener.onRetryButtonTapped();
            }
        }
    }

    public final void setProgress(int current, int total) {
        // A total of zero or less shows "0%" instead of dividing by zero.
        if (total <= 0) {
            // set to 0
            percentText.setText(String.format("%.0f%%", 0f));
        } else {
            // set to current percent
            float percent = current * 100.0f / total;
            // The float multiply keeps the fraction, and %.0f rounds it: current 2 of total 3
            // gives 66.67 and shows "67%".
            percentText.setText(String.format("%.0f%%", percent));
        }
    }

    public final void showRetry() {
        loadingContainer.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        retryMessage.setVisibility(VISIBLE);
    }

    public final void showLoading() {
        loadingContainer.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        retryMessage.setVisibility(GONE);
    }

    public void setListener(LoadingViewListener listener) {
        this.listener = listener;
    }

    public interface LoadingViewListener {
        void onRetryButtonTapped();
    }
}
