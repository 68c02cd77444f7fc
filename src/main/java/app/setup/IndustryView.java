/*
 * Shows a list of two industry choices and reports the one the user taps. The constructor inflates
 * the layout into this view and fills an adapter with the Industry values for indexes 0 and 1. It
 * wires the list for single choice, with this view as its click handler. onItemClick maps the
 * tapped row back to its Industry and passes it to the listener given through setListener, and
 * does nothing while no listener is set.
 */
package app.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.catalog.Industry;

import com.wellatec.appcenter.R;

import java.util.Arrays;
import java.util.List;

public final class IndustryView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Row positions in the list match positions in this two-item list, which is how onItemClick
     * finds the Industry that was picked.
     */
    public AnswerAdapter adapter;
    public IndustryViewListener listener;
    public ListView listView;

    public IndustryView(FragmentActivity context) {
        super(context);

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.setup_appcenter_industry, this);

        adapter = new AnswerAdapter(getContext(),
                Arrays.asList(Industry.forIndex(getContext(), 0), Industry.forIndex(getContext(), 1)));

        listView = (ListView)view.findViewById(R.id.answer_list);
        listView.setAdapter(adapter);
        // Single choice mode lets the list keep the tapped row checked.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap made before a listener is set is dropped, not saved for later.
        if (listener!=null) {
            // Position i indexes the adapter, so row 0 gives Industry.forIndex(context, 0) and row
            // 1 gives index 1.
            final Industry industry = adapter.getItem(i);
            listener.onIndustryPicked(industry);
        }
    }

    public void setListener(IndustryViewListener listener) {
        this.listener = listener;
    }

    public interface IndustryViewListener {
        void onIndustryPicked(@NonNull Industry industry);
    }

    /**
     * Draws each Industry as one row of the answer layout, with its label in the answer text view.
     */
    public final class AnswerAdapter extends ArrayAdapter<Industry> {

        public AnswerAdapter(Context context, List<Industry> answers) {
            super(context, R.layout.specify_implement_answer, answers);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as it is, and only a new row is inflated; passing false for
            // attach leaves adding the row to the list itself.
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.specify_implement_answer, parent, false);
            }

            final TextView label = (TextView)view.findViewById(R.id.answer_text);
            final Industry industry = getItem(position);
            // The label is set on every call, so a recycled row never keeps the text of the
            // industry it showed before.
            label.setText(industry.label);

            return view;
        }
    }
}
