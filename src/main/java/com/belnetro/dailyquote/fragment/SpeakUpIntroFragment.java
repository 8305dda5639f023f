/*
 * Fragment showing a fixed layout: its view is inflated from a layout resource without attaching
 * it to the container, and nothing else is set.
 */
package com.belnetro.dailyquote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belnetro.dailyquote.R;

public class SpeakUpIntroFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_speak_up_intro, container, false);
    }
}
