package ua.telratro.norrerix.core;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.tabs.TabLayout;

import ua.telratro.norrerix.R;

/**
 * AllSettingsCore.java
 * The core class of the settings screen: binds the view pager and the tab layout
 * and lets subclasses fill them.
 */
public abstract class AllSettingsCore extends AppCompatActivity
{
    public static final int DEFAULT_FLAG = 0;

    //view pager holding the settings pages
    public ViewPager2 pager;
    //tablayout for drawing tabs
    public TabLayout tabLayout;

    //fills the pager and the tabs
    public abstract void setupContent();

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the lookups below, or they would find no views.
        setContentView(R.layout.settings_scrolling);

        View findViewById = findViewById(R.id.view_pager);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");

        pager = (ViewPager2) findViewById;

        View findViewById2 = findViewById(R.id.tab_layout);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");

        tabLayout = (TabLayout) findViewById2;

        // Called last so that subclasses find pager and tabLayout already bound.
        setupContent();
    }
}
