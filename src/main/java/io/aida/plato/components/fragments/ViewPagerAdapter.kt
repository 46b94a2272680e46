/*
 * Keeps the home screen's page fragments and their titles in two parallel lists filled by
 * addFragment, and serves them to the pager by position. clear takes the fragments out of the
 * FragmentManager before it empties both lists.
 */
package io.aida.plato.components.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import io.aida.plato.models.TabItemList
import io.aida.plato.theme.fragments.BaseFragment2

/** The home screen's pages: one fragment per tab. */
class ViewPagerAdapter(private val manager: FragmentManager, private val tabItems: TabItemList) : FragmentPagerAdapter(manager) {

    /**
     * Grows together with titles: index i of one always matches index i of the other.
     */
    val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    /** Drops the pages' fragments, before the pager gets a new adapter. */
    fun clear() {
        // The removal is committed at once, even after state was saved, so the old fragments are
        // gone before a new adapter adds its pages.
        val transaction = manager.beginTransaction()
        fragments.forEach { transaction.remove(it) }
        transaction.commitNowAllowingStateLoss()
        fragments.clear()
        titles.clear()
    }

    fun hasFragments() = fragments.isNotEmpty()

    /**
     * The cast throws ClassCastException if a page was added that is not a BaseFragment2.
     */
    fun getFragment(position: Int): BaseFragment2 = fragments[position] as BaseFragment2

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
