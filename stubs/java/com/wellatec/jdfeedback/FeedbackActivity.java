/* Stand-in for the maker's feedback library screen: not the real library; shows the stored feedback fields,
 * takes a message and hands it to a mail app (ACTION_SENDTO to field 5). Views are built in code. */
package com.wellatec.jdfeedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import feedback.FeedbackHelper;

public class FeedbackActivity extends Activity {

    private static final String[] LABELS = {"Application", "Version", "Detail", "Industry"};

    private EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Feedback");
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView fields = new TextView(this);
        fields.setText(fieldsText());
        root.addView(fields);

        message = new EditText(this);
        message.setId(1);
        message.setHint("Your message");
        message.setMinLines(4);
        root.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
    }

    private String field(int n) {
        String value = FeedbackHelper.getField(this, n);
        return value == null ? "" : value;
    }

    private String fieldsText() {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= LABELS.length; i++) {
            text.append(LABELS[i - 1]).append(": ").append(field(i)).append('\n');
        }
        return text.toString();
    }

    private void send() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + field(5)));
        mail.putExtra(Intent.EXTRA_SUBJECT, field(1) + " " + field(2));
        mail.putExtra(Intent.EXTRA_TEXT, message.getText() + "\n\n" + fieldsText());
        try {
            startActivity(mail);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No e-mail app is installed", Toast.LENGTH_LONG).show();
        }
    }
}
