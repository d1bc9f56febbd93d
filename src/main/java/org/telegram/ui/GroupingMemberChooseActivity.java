/*
 * Keeps the checked user ids in a SparseArray, seeded in the constructor from the "select_Data"
 * argument. The same map is handed to the contacts adapter so its rows can draw their checked
 * state. Tapping a row toggles that id and redraws the row. Done turns the map's keys into a list,
 * passes it to the delegate if one is set, and closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.view.View;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.tgnet.NewContacts;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.NewContactsAdapter;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * Picks the members of a tag among the contacts; the ones in "select_Data" start checked. Done
 * hands the checked user ids to the delegate and closes.
 */
public class GroupingMemberChooseActivity extends BaseFragment {

    public interface GroupCreateActivityDelegate {
        void didSelectUsers(ArrayList<Integer> ids);
    }

    private static final int done_button = 1;

    /**
     * A key being present means checked; the value stored is always true, and removal means
     * unchecked. Because the map is keyed by user id, duplicate entries in "select_Data" collapse
     * into one.
     */
    private final SparseArray<Boolean> checked = new SparseArray<>();
    private GroupCreateActivityDelegate delegate;
    private NewContactsAdapter adapter;

    @SuppressWarnings("unchecked")
    public GroupingMemberChooseActivity(Bundle args) {
        super(args);
        // A missing "select_Data" entry gives null, and the screen then starts with nothing
        // checked.
        ArrayList<NewContacts> selected = (ArrayList<NewContacts>) args.getSerializable("select_Data");
        if (selected != null) {
            for (NewContacts contact : selected) {
                checked.put(contact.id, true);
            }
        }
    }

    public void setDelegate(GroupCreateActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AddMember", R.string.AddMember));
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done), R.color.blue);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    // Keys come out in ascending id order, not in the order they were checked. Ids
                    // seeded from "select_Data" that the adapter never shows still stay checked
                    // and are returned.
                    for (int a = 0; a < checked.size(); a++) {
                        ids.add(checked.keyAt(a));
                    }
                    // The delegate is optional; without one, Done just closes the screen.
                    if (delegate != null) {
                        delegate.didSelectUsers(ids);
                    }
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NewContactsAdapter(context, true, null, false, false);
        // The adapter gets this same map instance, so toggles made here show in its rows without
        // any copying.
        adapter.setCheckedMap(checked);
        adapter.setOnItemClickListener((type, position) -> {
            // The position indexes the adapter's own data list, so the id comes from whatever list
            // the adapter is showing at that moment.
            int userId = adapter.getDatas().get(position).id;
            if (checked.indexOfKey(userId) >= 0) {
                checked.remove(userId);
            } else {
                checked.put(userId, true);
            }
            // Only the tapped row changes state, so only that row is redrawn.
            adapter.notifyItemChanged(position);
        });
        listView.setAdapter(adapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }
}
