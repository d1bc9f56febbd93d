/*
 * Drives LaunchActivity under Robolectric and checks how fragments pushed onto its stack hide and
 * restore the bottom tab bar. A minimal fragment builds its own action bar and finishes itself
 * from the back button. The test presents one and pops it with that button. It then presents a
 * second fragment that replaces itself with a third, and pops the rest with the back key until the
 * activity itself is finishing.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.legocity.longchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The fragment stack of LaunchActivity: present, back button, back key, removeLast. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {

    /**
     * Carries only what the stack needs: a view to show and an action bar whose back button pops
     * the fragment.
     */
    public static class PlainFragment extends BaseFragment {
        @Override
        public View createView(Context context) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setTitle("Plain");
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // The back button reports id -1, so the performClick on getBackButton in the
                    // test ends here and finishes this fragment.
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });
            fragmentView = new TextView(context);
            return fragmentView;
        }
    }

    @Test
    public void presentedFragmentShowsAndBackPopsIt() {
        // Both global settings are written before the activity is built, so they are already
        // stored when setup runs the activity's creation.
        MessagesController.getGlobalMainSettings().edit().putBoolean("isGuideFinish", true)
                .putInt("isAgree", ApplicationLoader.isAgree).commit();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View tabBar = activity.findViewById(R.id.launch_bottom_bar);
        assertTrue(tabBar.isShown());

        PlainFragment first = new PlainFragment();
        assertTrue(activity.presentFragment(first, false));
        assertTrue(first.getFragmentView().isShown());
        assertTrue(first.actionBar.isShown());
        assertFalse(tabBar.isShown());
        first.actionBar.getBackButton().performClick();
        assertFalse(first.getFragmentView().isShown());
        assertNull(first.getParentActivity());
        assertTrue(tabBar.isShown());

        PlainFragment second = new PlainFragment();
        PlainFragment third = new PlainFragment();
        assertTrue(activity.presentFragment(second, false));
        // With true, presenting third also finishes second, which the next assertion checks. A
        // single back press then empties the stack and the tab bar shows again.
        second.presentFragment(third, true);
        assertTrue(second.isFinishing());
        assertTrue(third.getFragmentView().isShown());
        activity.onBackPressed();
        assertTrue(third.isFinishing());
        assertTrue(tabBar.isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
