/*
 * Stand-in for the MagicIndicator library (not served by a registry): a scrolling strip of the
 * adapter's title views with an optional indicator, bound to a ViewPager.
 */
package net.lucode.hackware.magicindicator.abs;

/** What a MagicIndicator shows; it follows the pager's scroll events. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void notifyDataSetChanged();
}
