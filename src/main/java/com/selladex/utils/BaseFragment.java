/*
 * Fragment base that inflates fragment_base and offers a back-press hook for subclasses.
 */
package com.selladex.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selladex.R;

public class BaseFragment extends Fragment{

    public BaseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    /**
     * Returns false by default; subclasses override it to give a different answer.
     */
    public boolean onBackPressed() {
        return false;
    }
}
