/*
 * Reads a country list from a text asset chosen by the saved language, keeps the lines that have
 * at least three ';'-separated fields, and sorts them by the third field. The sorted list is shown
 * below a search field. Every change of the search text rebuilds the whole list through fillList,
 * which filters by name prefix. Tapping a row passes the name and short code to the delegate, if
 * one is set, and closes the fragment either way.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CommonItemView;
import org.telegram.ui.Components.LayoutHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the countries of the assets countries.txt (countries_zh.txt for Chinese), one
 * "code;short;name[;format]" a line, sorted by name, with a search field. A tap hands the country
 * to the delegate and closes the screen.
 */
public class CountrySelectActivity extends BaseFragment {

    /**
     * Receives the display name (the third field) and the short code (the second field) of the
     * tapped country.
     */
    public interface CountrySelectActivityDelegate {
        void didSelectCountry(String name, String shortName);
    }

    private final boolean needPhoneCode;
    /**
     * Filled in createView. The rows built in fillList index fields 0 to 2 of each entry, which
     * the length check on load guarantees exist.
     */
    private final ArrayList<String[]> countries = new ArrayList<>();
    private CountrySelectActivityDelegate delegate;
    private LinearLayout listLayout;

    /** needPhoneCode: each row also shows the country's calling code. */
    public CountrySelectActivity(boolean needPhoneCode) {
        this.needPhoneCode = needPhoneCode;
    }

    public void setCountrySelectActivityDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("ChooseCountry", R.string.ChooseCountry));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id of the back button.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // A missing "language" setting counts as "zh", so the Chinese file is read by default.
        boolean zh = "zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh"));
        // try-with-resources closes the asset reader. A missing or unreadable asset is logged, and
        // the list stays empty or holds only the lines read before the failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(zh ? "countries_zh.txt" : "countries.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // For example, "1;US;United States" splits into three fields and is kept; a blank
                // line or a two-field line is skipped.
                String[] args = line.split(";");
                if (args.length >= 3) {
                    countries.add(args);
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        // String.compareTo orders by char value, so uppercase initials sort before lowercase ones,
        // and Chinese names follow code-point order rather than pronunciation.
        Collections.sort(countries, (a, b) -> a[2].compareTo(b[2]));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setHint(LocaleController.getString("ChooseCountry", R.string.ChooseCountry));
        search.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        search.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed so that typed spaces alone do not filter out every row.
                fillList(s.toString().trim());
            }
        });
        layout.addView(search, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 0, 0, 1));
        ScrollView scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        // Height 0 with weight 1 lets the scroll view take all the space below the search field.
        layout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        fragmentView = layout;
        // The first fill uses an empty query, which shows every country.
        fillList("");
        return fragmentView;
    }

    /** Shows the countries whose name starts with the query (any case), or all for an empty one. */
    private void fillList(String query) {
        // The list is rebuilt from scratch on every text change, creating a new row view for each
        // match.
        listLayout.removeAllViews();
        // The query and the names are both lowercased with the default locale, so they are folded
        // the same way. Only prefixes count: "uni" matches "United States" but not "Reunion".
        String lower = query.toLowerCase();
        for (String[] country : countries) {
            if (lower.length() > 0 && !country[2].toLowerCase().startsWith(lower)) {
                continue;
            }
            CommonItemView row = new CommonItemView(listLayout.getContext());
            row.setLeftText(country[2]);
            row.getMySwitch().setVisibility(View.GONE);
            // An empty right text is set when codes are not wanted, so every row keeps the same
            // layout.
            row.setRightText(needPhoneCode ? "+" + country[0] : "");
            // The click captures this row's own array, and the delegate is read at tap time, so
            // one set after the list was built is still used.
            row.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.didSelectCountry(country[2], country[1]);
                }
                finishFragment();
            });
            listLayout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 1));
        }
    }
}
