/*
 * Backs a ViewPager2 with a fixed list of pre-built sort fragments. createFragment returns the
 * list element at the requested position and getItemCount reports the list size, so pages appear
 * in list order.
 */
package com.obridor.pro.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obridor.pro.fragment.sort;

import java.util.List;

public class sortadapter extends FragmentStateAdapter {

    private List<sort> sortList;

    public sortadapter(FragmentActivity fragmentActivity, List<sort> list) {
        super(fragmentActivity);
        this.sortList = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return sortList.get(position);
    }

    @Override
    public int getItemCount() {
        return sortList.size();
    }
}
