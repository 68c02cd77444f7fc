/*
 * Shows a yes/no question with a title and message that the caller sets. Both buttons share
 * onClick, which reports true for yes and false for no to the listener. It passes this view as the
 * sender so the receiver can tell which page answered. Clicks are ignored while no listener is
 * set. Title and message can each be set from a string resource id or from text.
 */
package app.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wellatec.appcenter.R;

public final class OptInView extends RelativeLayout implements View.OnClickListener {

    public TextView titleView;
    public TextView messageView;
    /**
     * Stays null until setListener is called, and while it is null answers are dropped.
     */
    public OptInViewListener listener;

    public OptInView(FragmentActivity context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.setup_appcenter_optin, this);

        titleView = (TextView)findViewById(R.id.title);
        messageView = (TextView)findViewById(R.id.message);

        final Button yes = (Button)findViewById(R.id.button_yes);
        yes.setOnClickListener(this);

        final Button no = (Button)findViewById(R.id.button_no);
        no.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Clicks from any other view id match no case and have no effect.
        switch (view.getId()) {
            case R.id.button_yes:
                if (listener == null) {
                    break;
                }
                // SetupDialogFragment compares this sender with its own optInView before acting on
                // the answer.
                listener.onOptInAnswered(this, true);
                break;
            case R.id.button_no:
                if (listener == null) {
                    break;
                }
                listener.onOptInAnswered(this, false);
                break;
        }
    }

    public void setListener(OptInViewListener listener) {
        this.listener = listener;
    }

    /**
     * The int overload loads the string resource with that id, and the CharSequence overload sets
     * the text directly.
     */
    public void setMessage(int resourceID) {
        messageView.setText(resourceID);
    }

    public void setMessage(CharSequence text) {
        messageView.setText(text);
    }

    public void setTitle(int resourceID) {
        titleView.setText(resourceID);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public interface OptInViewListener {
        void onOptInAnswered(View sender, boolean optedIn);
    }
}
