/*
 * Fragment that fills a page layout from its arguments. The title, body and button texts come from
 * the title, body and button keys, and the button label also picks the button's color and which
 * web page it opens.
 */
package com.belnetro.dailyquote.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belnetro.dailyquote.R;

public class SpeakUpPageFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_speak_up_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        Bundle bundle = this.getArguments();
        // Without arguments the layout keeps its own texts, and the button gets no color change
        // and no listener.
        if (bundle != null) {
            ((TextView) getView().findViewById(R.id.title_text_view)).setText(bundle.getString("title"));
            ((TextView) getView().findViewById(R.id.body_text_view)).setText(bundle.getString("body"));

            Button button = getView().findViewById(R.id.button);
            button.setText(bundle.getString("button"));
            // One exact label gets its own yellow color; any other label, or a missing one, gets
            // the accent color.
            if ("Code In the Schools".equals(bundle.getString("button"))) {
                button.setTextColor(getResources().getColor(R.color.yellow_code_in_the_schools));
            }
            else {
                button.setTextColor(getResources().getColor(R.color.accent_light));
            }

            // Three exact labels each open a fixed web page through an ACTION_VIEW intent; any
            // other label leaves the button with no click listener.
            if ("Code In the Schools".equals(bundle.getString("button"))) {
                button.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.codeintheschools.org/mission")); startActivity(intent);
                });
            }
            if ("Read Article".equals(bundle.getString("button"))) {
                button.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bbc.com/news/world-us-canada-48218830")); startActivity(intent);
                });
            }
            if ("Read Essay".equals(bundle.getString("button"))) {
                button.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amacad.org/publication/one-drop-one-hate")); startActivity(intent);
                });
            }
        }
    }
}
