/*
 * Shows a fragment whose whole view is the test_fragment layout, inflated into its container, with
 * no state, listeners or data of its own.
 */
package com.d6.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d6.lib.R;

public class MenuFragment extends Fragment {
  public MenuFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.test_fragment, container, false);
    return view;
  }
}
