/*
 * Feeds ViewPager2 from a prebuilt list of zqb fragments: createFragment returns the instance
 * stored at the position, and the page count is the list's size.
 */
package com.obridor.pro.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obridor.pro.fragment.zqb;

import java.util.List;

public class zqbadapter extends FragmentStateAdapter {
    private List<zqb> zqbList;
    public zqbadapter(@NonNull FragmentActivity fragmentActivity, List<zqb> zqbList) {
        super(fragmentActivity);
        this.zqbList=zqbList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands out the list's own fragment object rather than building a new one.
        return zqbList.get(position);
    }

    @Override
    public int getItemCount() {
        return zqbList.size();
    }
}
