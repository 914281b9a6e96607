/*
 * Shows a placeholder screen: onCreateView only inflates R.layout.test_fragment without attaching
 * it to the container, and the fragment holds no state or other behaviour.
 */
package com.d6.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d6.lib.R;

public class NoticeBoardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.test_fragment, container, false);
    }


}
