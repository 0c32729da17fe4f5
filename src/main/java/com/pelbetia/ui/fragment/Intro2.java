/*
 * Fragment showing the fragment_intro2 layout, inflated without attaching it to the container, as
 * a fragment's view must be; it has no state or logic.
 */
package com.pelbetia.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbetia.R;

public class Intro2 extends Fragment {

    public Intro2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro2, container, false);
    }
}
