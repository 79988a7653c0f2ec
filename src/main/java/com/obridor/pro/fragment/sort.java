/*
 * A stateless fragment that inflates layout sort as its view; getView() is null before
 * onCreateView runs and again after the view is destroyed.
 */
package com.obridor.pro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obridor.pro.R;

/**
 * One category page (layout sort). index fills its views through getView().
 */
public class sort extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated against container for its layout params but not attached, because
        // the fragment manager does the attaching after this returns.
        return inflater.inflate(R.layout.sort, container, false);
    }
}
