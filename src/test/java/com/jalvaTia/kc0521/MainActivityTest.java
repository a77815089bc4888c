/*
 * A launcher smoke test: act_MainActivity starts with Home, Account and Invite tabs, shows Home
 * first, lists 20 event rows and sets main_activity_active in the userData preferences.
 */
package com.jalvaTia.kc0521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsThreeTabsAndHomeListsTheTwentyEventSlots() {
        act_MainActivity activity = Robolectric.buildActivity(act_MainActivity.class).setup().get();
        // Gives the launcher's loading work three seconds to fill the Home list.
        idle(3000);

        TabLayout tabs = activity.findViewById(R.id.tabLay_Main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Account", tabs.getTabAt(1).getText().toString());
        assertEquals("Invite", tabs.getTabAt(2).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager_Main)).getCurrentItem());

        ListView events = activity.findViewById(R.id.listView1);
        // One row for each of the 20 event slots.
        assertEquals(20, events.getAdapter().getCount());
        assertTrue(app.getSharedPreferences("userData", 0).getBoolean("main_activity_active", false));
    }
}
