/*
 * Shows a tabbed search over the locally stored messages exchanged between this account and one
 * other user, with one tab per entry of the media_type string array. A MagicIndicator tab strip
 * and a ViewPager are kept in step, and each pager page is a RecyclerView tagged with its
 * position. Two events trigger a load: selecting a page, or the first creation of the starting
 * page. Each load runs queryHistory, which scans the whole messages table into the shared
 * messageObjects list filtered for the current tab. It then runs adapter, which attaches a list
 * adapter to the page found by its tag. queryHistory must run before adapter, since adapter reads
 * the list it fills.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.legocity.longchat.R;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.telegram.SQLite.SQLiteCursor;
import org.telegram.SQLite.SQLiteException;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.Find.PicVideoAdapter;
import org.telegram.ui.Adapters.Find.PicVideoListAdapter;
import org.telegram.ui.Components.LayoutHelper;

public class QuickFindActivity extends BaseFragment {

    /**
     * Holds one RecyclerView page per tab; its current item is what queryHistory reads back into
     * index.
     */
    private ViewPager pager;
    /**
     * Tab whose results are loaded: first the type argument, then reset from the pager's current
     * item at each query, and also used as the tag to find the page to fill.
     */
    private int index = 0;
    private MagicIndicator indicator;
    private String[] texts;
    /**
     * Results of the last query, cleared and refilled on each load; queryHistory writes it and
     * adapter reads it.
     */
    private ArrayList<MessageObject> messageObjects = new ArrayList<>();
    /**
     * Set once the starting page has loaded its results on creation, so later re-creations of that
     * page by the pager do not query again from instantiateItem.
     */
    private boolean isFirst = false;
    /**
     * Peer whose conversation with this account is searched.
     */
    private int user_id;

    QuickFindActivity(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean onFragmentCreate() {
        // Both values come from the fragment arguments; type picks the tab to open on.
        index = arguments.getInt("type");
        user_id = arguments.getInt("user_id");
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("QuickFind", R.string.QuickFind));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        //设置View
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // The inflated layout must hold the views with ids indicator and pager, which initView
        // looks up.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_quicl_find, null);
        frameLayout.addView(view, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initView(view);
        return fragmentView;
    }

    private void initView(View view) {
        indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // texts sizes both the pager and the tab strip, so it must be set before either adapter is
        // created or asked for a count.
        texts = getParentActivity().getResources().getStringArray(R.array.media_type);
        //初始化ViewPage和指示器
        initViewPager();
        initIndicator();
    }

    //初始化指示器
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getParentActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(adapter);
        indicator.setNavigator(commonNavigator);
        // Ties the indicator to the pager so swipes and tab scrolling move together.
        ViewPagerHelper.bind(indicator, pager);
    }

    //初始化pagerAdapter
    private void initViewPager() {
        // Registered before setCurrentItem below, so moving to a nonzero starting tab reaches
        // onPageSelected and loads that tab.
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return texts.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                RecyclerView recyclerView = new RecyclerView(getParentActivity());
                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The position tag is how adapter finds this page later via findViewWithTag; the
                // int is boxed, so the lookup matches by value.
                recyclerView.setTag(position);
                container.addView(recyclerView);
                // Only the first creation of the starting tab's page queries here; other pages are
                // filled when onPageSelected fires for them.
                if (position == index && !isFirst) {//第一次显示的时候才去查询
                    isFirst = true;
                    queryHistory();
                    adapter();
                }
                return recyclerView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(index);
    }

    //勾选的项目
    private void adapter() {
        // Tab 0 shows the photos and videos by month, the other tabs their matches as text rows.
        switch (this.index) {
            case 0:
                //图片和视频
                if (pager.findViewWithTag(index) == null) return;
                RecyclerView recyclerView = (RecyclerView) pager.findViewWithTag(index);
                PicVideoListAdapter adapter = new PicVideoListAdapter(getParentActivity(), messageObjects);
                adapter.setOnItemClickListener(onItemClickListener);
                recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                break;
            default:
                if (pager.findViewWithTag(index) == null) return;
                RecyclerView list = (RecyclerView) pager.findViewWithTag(index);
                list.setLayoutManager(new LinearLayoutManager(getParentActivity()));
                // The list is copied, so these rows stay as they are when a later queryHistory
                // clears messageObjects.
                list.setAdapter(new TextAdapter(new ArrayList<>(messageObjects)));
                break;
        }
    }

    //查询历史消息
    private void queryHistory() {
        // Clearing first keeps results from one tab out of the next tab's list.
        messageObjects.clear();
        // The tab is re-read from the pager, so the filters below follow the page now showing
        // rather than the value index held before.
        index = pager.getCurrentItem();
        try {
            // Reads every stored message of this account, not only this chat; the peer check below
            // narrows it.
            SQLiteCursor cursor = MessagesStorage.getInstance(currentAccount).getDatabase().queryFinalized("SELECT data FROM messages");

            int clientUserId = UserConfig.getInstance(currentAccount).getClientUserId();
            while (cursor.next()) {
                NativeByteBuffer data = cursor.byteBufferValue(0);
                if (data != null) {
                    // The leading int32 is the constructor id that TLdeserialize uses to pick the
                    // message class.
                    TLRPC.Message message = TLRPC.Message.TLdeserialize(data, data.readInt32(false), false);
                    // One end must be this account and the other end user_id. Only
                    // to_id.user_id is compared, so messages addressed to
                    // chats or channels, where that field is 0, are dropped unless user_id is 0.
                    if (message == null || !((message.from_id == clientUserId && message.to_id.user_id == user_id) || (message.from_id == user_id && message.to_id.user_id == clientUserId)))
                        continue;
                    MessageObject messageObject = new MessageObject(currentAccount, message, false);
                    //图片和视频
                    if (index == 0 && (messageObject.type == 1 || messageObject.type == 3)) {
                        messageObjects.add(messageObject);
                        Log.i("Info", String.format("Index:%s Type:%s Content:%s", index, messageObject.type, messageObject.messageText));
                        continue;
                    }
                    if (index == 1 && messageObject.type == 9) {
                        messageObjects.add(messageObject);
                        Log.i("Info", String.format("Index:%s Type:%s Content:%s", index, messageObject.type, messageObject.messageText));
                        continue;
                    }
                    //链接
                    if (index == 2 && messageObject.messageText.toString().contains("http")) {
                        messageObjects.add(messageObject);
                        Log.i("Info", String.format("Index:%s Type:%s Content:%s", index, messageObject.type, messageObject.messageText));
                        continue;
                    }
                    if (index == 3 && messageObject.type == 14) {
                        messageObjects.add(messageObject);
                        Log.i("Info", String.format("Index:%s Type:%s Content:%s", index, messageObject.type, messageObject.messageText));
                        continue;
                    }
                    //语音
                    if (index == 4 && messageObject.type == 2) {
                        messageObjects.add(messageObject);
                        Log.i("Info", String.format("Index:%s Type:%s Content:%s", index, messageObject.type, messageObject.messageText));
                    }
                }
            }
            cursor.dispose();

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the tab strip, with one title per entry of texts in the same order as the pager
     * pages.
     */
    private CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return texts.length;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setTextSize(14);
            colorTransitionPagerTitleView.setNormalColor(getParentActivity().getResources().getColor(R.color.color_121212));
            // Normal and selected colours are the same, so only the line indicator marks the
            // chosen tab.
            colorTransitionPagerTitleView.setSelectedColor(getParentActivity().getResources().getColor(R.color.color_121212));
            colorTransitionPagerTitleView.setText(texts[index]);
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a title moves the pager, which fires onPageSelected and reloads
                    // results for that tab.
                    pager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);//默认mode为LinePagerIndicator.MODE_MATCH_EDGE
            linePagerIndicator.setMode(1);
            linePagerIndicator.setColors(context.getResources().getColor(R.color.color_121212));
            return linePagerIndicator;
        }
    };

    /**
     * Keeps the indicator in step and, on each selection, reloads results for the new page before
     * attaching them.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            indicator.onPageSelected(position);
            //查询
            queryHistory();
            adapter();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            indicator.onPageScrollStateChanged(state);
        }
    };

    /**
     * Opens the tapped item's photo full screen; items with no thumbnails are ignored.
     */
    private PicVideoAdapter.OnItemClickListener onItemClickListener = messageObject -> {
        if (messageObject.photoThumbs == null || messageObject.photoThumbs.isEmpty()) {
            return;
        }
        PhotoViewer.getInstance().setParentActivity(getParentActivity());
        // The last entry of photoThumbs is opened; with three sizes, that is the one at index 2.
        PhotoViewer.getInstance().openPhoto(messageObject.photoThumbs.get(messageObject.photoThumbs.size() - 1).location, new PhotoViewer.EmptyPhotoViewerProvider());
    };

    /** The found files, links, music or voice messages, one text row each. */
    private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The copy made by adapter; it is never changed after construction.
         */
        private final ArrayList<MessageObject> items;

        TextAdapter(ArrayList<MessageObject> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            android.widget.TextView text = new android.widget.TextView(parent.getContext());
            // Gives 16 dp on the sides and 8 dp top and bottom; at density 2 that is 32 px and 16
            // px.
            int padding = org.telegram.messenger.AndroidUtilities.dp(16);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        /**
         * messageText is shown as it is, with the same plain row for every type.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((android.widget.TextView) holder.itemView).setText(items.get(position).messageText);
        }
    }

}
