/*
 * Supplies ViewPager pages from fragments added in order, each paired with a title. The fragment
 * list and the title list grow together, so index i in one matches index i in the other. The pager
 * reads getCount, getItem and getPageTitle from these lists.
 */
package com.soltatec.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.ArrayList

class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
    private val mFragmentList: MutableList<Fragment> = ArrayList()
    private val mFragmentTitleList: MutableList<String> = ArrayList()

    /**
     * A position outside the added fragments makes the list throw.
     */
    public override fun getItem(position: Int): Fragment {
        return mFragmentList.get(position)
    }

    public override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList.get(position)
    }

    /**
     * Adds an empty title so that titles stay aligned with fragments.
     */
    fun addFrag(fragment: Fragment) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add("")
    }

    fun addFrag(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }
}
