/*
 * Loads a dialog's messages page by page and sorts each message into five per-kind lists, one per
 * pager tab. onFragmentCreate works out the dialog id, creates the lists, registers for
 * messagesDidLoaded and requests the first page. didReceivedNotification keeps only this
 * fragment's replies for this dialog and asks for the next page while full pages keep arriving. On
 * a short page it sets loaded and refreshes every list and the tab titles. createView builds five
 * RecyclerViews, and both the ViewPager and the MagicIndicator title bar read from them.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.legocity.longchat.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * A dialog's shared media ("dialog_id"), one tab per kind (DataQuery.MEDIA_*): photos and videos,
 * files, voice, links, music; "index" is the tab shown first and "title" the bar's title. The
 * counts passed in (-1: unknown) show in the tab titles until the dialog's messages are loaded.
 */
public class MediaActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Serves as both the request size and the end test. A reply of exactly 100 messages means more
     * may follow; anything shorter ends loading. If the total is an exact multiple of 100, one
     * extra request is made, and its shorter reply ends loading.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Counts indexed by kind 0 to 4, where -1 means unknown. They are read only until loaded is
     * set.
     */
    private final int[] mediaCount;
    /**
     * Five lists indexed by kind. They are created in onFragmentCreate and appended to as pages
     * arrive.
     */
    private final ArrayList<ArrayList<MessageObject>> media = new ArrayList<>();
    private TLRPC.ChatFull info;
    private long dialogId;
    /**
     * Set once the last page has arrived. It switches the tab titles from the counts passed in to
     * the sizes of the loaded lists.
     */
    private boolean loaded;
    private ViewPager pager;
    private CommonNavigatorAdapter titlesAdapter;
    /**
     * One RecyclerView per kind, built in createView. The pager adapter hands them out, and they
     * are refreshed when loading ends.
     */
    private final ArrayList<RecyclerView> pages = new ArrayList<>();

    public MediaActivity(Bundle args, int[] media) {
        super(args);
        // The caller's array is used only when it has exactly five entries. Anything else,
        // including null, becomes all -1, so the titles show no count.
        mediaCount = media != null && media.length == 5 ? media : new int[]{-1, -1, -1, -1, -1};
    }

    /** The group's details, when the media are a group's. */
    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        info = chatInfo;
    }

    @Override
    public boolean onFragmentCreate() {
        // Without a dialog_id argument, the group id from setChatInfo is negated, so with no
        // dialog_id setChatInfo must run before creation. Example: info.id 42 gives dialogId -42.
        dialogId = arguments.getLong("dialog_id", 0);
        if (dialogId == 0 && info != null) {
            dialogId = -info.id;
        }
        // A zero id refuses creation before any list or observer is set up.
        if (dialogId == 0) {
            return false;
        }
        for (int a = 0; a < 5; a++) {
            media.add(new ArrayList<>());
        }
        // The observer is registered before the request is sent, so the reply is not missed. The
        // first request passes 0; later requests pass the id of the last message received.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.messagesDidLoaded);
        MessagesController.getInstance(currentAccount).loadMessages(dialogId, 0, PAGE_SIZE, classGuid);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        // Stops page replies from reaching a destroyed fragment.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.messagesDidLoaded);
        super.onFragmentDestroy();
    }

    /**
     * The names are built on each call and indexed by kind.
     */
    private String title(int index) {
        String[] names = {LocaleController.getString("SharedPhotosAndVideos", R.string.SharedPhotosAndVideos),
                LocaleController.getString("SharedFiles", R.string.SharedFiles), LocaleController.getString("SharedVoice", R.string.SharedVoice),
                LocaleController.getString("SharedLinks", R.string.SharedLinks), LocaleController.getString("SharedMusic", R.string.SharedMusic)};
        // Example: before loading, mediaCount[2] = 7 gives the voice name followed by "(7)", while
        // -1 gives the bare name. After loading, an empty list shows "(0)".
        int count = loaded ? media.get(index).size() : mediaCount[index];
        return count >= 0 ? names[index] + "(" + count + ")" : names[index];
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        String title = arguments.getString("title");
        actionBar.setTitle(title != null ? title : LocaleController.getString("SharedMedia", R.string.SharedMedia));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // An id of -1 comes from the back button set just above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        // The inflated layout must contain both the indicator and pager ids.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_quicl_find, null);
        frameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        MagicIndicator indicator = view.findViewById(R.id.indicator);
        pager = view.findViewById(R.id.pager);
        // Clearing the list keeps a re-created view from adding five more pages to the old ones.
        pages.clear();
        for (int a = 0; a < 5; a++) {
            RecyclerView list = new RecyclerView(context);
            // Photos and videos use a four-column grid; the other kinds use vertical lists.
            list.setLayoutManager(a == DataQuery.MEDIA_PHOTOVIDEO ? new GridLayoutManager(context, 4) : new LinearLayoutManager(context));
            list.setAdapter(new MediaAdapter(a));
            pages.add(list);
        }
        // The pager reuses the prebuilt lists. instantiateItem adds a list and returns that same
        // view as its key, so isViewFromObject compares by identity and destroyItem only detaches
        // it.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Title views are built from title(index), so notifyDataSetChanged after loading rebuilds
        // them with the loaded counts. Tapping a title switches the pager to that page.
        titlesAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setTextSize(13);
                titleView.setNormalColor(0xff999999);
                titleView.setSelectedColor(0xff131313);
                titleView.setText(title(index));
                titleView.setOnClickListener(v -> pager.setCurrentItem(index));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator line = new LinePagerIndicator(context);
                line.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                line.setColors(0xff2e78f5);
                return line;
            }
        };
        CommonNavigator navigator = new CommonNavigator(context);
        // With adjust mode off, titles keep their own widths and scroll instead of being stretched
        // to share the bar.
        navigator.setAdjustMode(false);
        navigator.setAdapter(titlesAdapter);
        indicator.setNavigator(navigator);
        // Keeps the indicator in step with pager swipes.
        ViewPagerHelper.bind(indicator, pager);
        int index = arguments.getInt("index", 0);
        // An index outside 0 to 4 falls back to 0; for example, 7 opens the first tab.
        pager.setCurrentItem(index >= 0 && index < 5 ? index : 0);
        // Called directly because setCurrentItem to the page already shown, such as 0, reports no
        // page change, so the title highlight would not be set.
        indicator.onPageSelected(pager.getCurrentItem());
        return fragmentView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(int id, int account, Object... args) {
        // Filters out other notifications, other dialogs and requests made by other screens, since
        // classGuid marks this fragment's requests. The arguments are the dialog id, the message
        // list and the guid, in that order.
        if (id != NotificationCenter.messagesDidLoaded || (Long) args[0] != dialogId || (Integer) args[2] != classGuid) {
            return;
        }
        ArrayList<MessageObject> messages = (ArrayList<MessageObject>) args[1];
        // A message is added to every kind it matches, and each page is appended after the
        // previous one.
        for (MessageObject message : messages) {
            for (int a = 0; a < 5; a++) {
                if (DataQuery.isMediaOfType(message, a)) {
                    media.get(a).add(message);
                }
            }
        }
        // A full page triggers the next request and returns without refreshing, so the views
        // update once, after the last page. Example: 250 messages arrive as 100, 100 and 50, and
        // the 50 ends loading.
        if (messages.size() == PAGE_SIZE) {
            MessagesController.getInstance(currentAccount).loadMessages(dialogId, messages.get(messages.size() - 1).getId(), PAGE_SIZE, classGuid);
            return;
        }
        loaded = true;
        for (RecyclerView page : pages) {
            page.getAdapter().notifyDataSetChanged();
        }
        // The reply can arrive before createView has built the title adapter.
        if (titlesAdapter != null) {
            titlesAdapter.notifyDataSetChanged();
        }
    }

    /** The media of one kind, newest first: thumbnails for photos and videos, else their texts. */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The kind index 0 to 4, the same index as its list in media and its tab.
         */
        private final int type;

        MediaAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getItemCount() {
            return media.get(type).size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // Photos and videos get a 90dp-high image cell; the other kinds get a padded text row.
            if (type == DataQuery.MEDIA_PHOTOVIDEO) {
                view = new BackupImageView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(90)));
            } else {
                TextView text = new TextView(parent.getContext());
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                text.setTextColor(0xff131313);
                text.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view = text;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MessageObject message = media.get(type).get(position);
            if (holder.itemView instanceof BackupImageView) {
                BackupImageView image = (BackupImageView) holder.itemView;
                // The first thumbnail fills the cell with the "90_90" filter, and a message
                // without thumbnails gets a null location.
                TLRPC.PhotoSize size = message.photoThumbs == null || message.photoThumbs.isEmpty() ? null : message.photoThumbs.get(0);
                image.setImage(size != null ? size.location : null, "90_90", (android.graphics.drawable.Drawable) null);
                // A tap opens the last thumbnail in the list in PhotoViewer. Taps on messages
                // without thumbnails do nothing.
                image.setOnClickListener(v -> {
                    if (message.photoThumbs != null && !message.photoThumbs.isEmpty()) {
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(message.photoThumbs.get(message.photoThumbs.size() - 1).location, new PhotoViewer.EmptyPhotoViewerProvider());
                    }
                });
            } else {
                TextView text = (TextView) holder.itemView;
                TLRPC.Document document = message.getDocument();
                String name = null;
                if (document != null) {
                    // When several attributes carry a file name, the last one wins.
                    for (TLRPC.DocumentAttribute attribute : document.attributes) {
                        if (attribute.file_name != null) {
                            name = attribute.file_name;
                        }
                    }
                }
                // The link tab shows only the message text. Other kinds append the file name and
                // the duration marked with two quotes; for example, name a.mp3 and duration 65
                // give the text followed by " a.mp3 65''".
                text.setText(type == DataQuery.MEDIA_URL ? message.messageText
                        : message.messageText + (name != null ? " " + name : "") + (message.getDuration() > 0 ? " " + message.getDuration() + "''" : ""));
                if (type == DataQuery.MEDIA_URL) {
                    // Makes the web addresses in the text tappable.
                    Linkify.addLinks(text, Linkify.WEB_URLS);
                }
            }
        }
    }
}
