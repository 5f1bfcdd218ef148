/*
 * Fills the settings screen's pager with three pages and labels its tabs from the same titles
 * array. titles.length sets the page count, and each tab title matches the page that
 * createFragment returns for that position. pager and tabLayout come from AllSettingsCore and must
 * exist before setupContent runs.
 */
package ua.telratro.norrerix;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

import app.ui.AdFragment;
import app.ui.ListFragment;
import app.ui.SettingsFragment;
import ua.telratro.norrerix.core.AllSettingsCore;

/**
 * AllSettings.java
 * The screen the widget's settings key opens: one tab for each page of the pager.
 */
public final class AllSettings extends AllSettingsCore
{
    @Override
    public void setupContent()
    {
        final String[] titles = {getString(R.string.tab_settings), getString(R.string.tab_history), getString(R.string.tab_ads)};

        pager.setAdapter(new FragmentStateAdapter(this)
        {
            @NonNull
            @Override
            public Fragment createFragment(int position)
            {
                switch (position)
                {
                    case 0:
                        return new SettingsFragment();
                    case 1:
                        return new ListFragment();
                    // Position 2, or any higher one, gives the ad page. With three titles only
                    // positions 0 to 2 are requested.
                    default:
                        return new AdFragment();
                }
            }

            @Override
            public int getItemCount()
            {
                return titles.length;
            }
        });

        // attach() binds the tabs to the pages. The lambda names each tab by its position, so tab
        // 1 gets the history title.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(titles[position])).attach();
    }
}
