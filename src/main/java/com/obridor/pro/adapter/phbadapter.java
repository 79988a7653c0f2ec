/*
 * Serves a ViewPager2 with ready-made phb fragment instances. createFragment hands back the list
 * element at that position instead of building a new one, and the page count is the list size.
 */
package com.obridor.pro.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obridor.pro.fragment.phb;

import java.util.List;

public class phbadapter extends FragmentStateAdapter {

    private List<phb> phbList;

    public phbadapter(FragmentActivity fragmentActivity, List<phb> list) {
        super(fragmentActivity);
        this.phbList = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return phbList.get(position);
    }

    @Override
    public int getItemCount() {
        return phbList.size();
    }
}
