/*
 * Shows a fixed layout inflated from test_fragment, not attached to the container, with no data
 * loading, listeners or state of its own.
 */
package com.d6.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d6.lib.R;

public class WebsiteFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.test_fragment,container,false);

        return v;
    }

}
