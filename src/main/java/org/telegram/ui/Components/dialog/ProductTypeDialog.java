/*
 * Bottom dialog that shows the given item types in a three-column grid and forwards taps to the
 * caller's TypeAdapter listener. The view and its adapter are built once, on the first initView(),
 * and the same root is returned on every later call.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.legocity.longchat.R;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.TypeAdapter;
import org.telegram.ui.Components.SpaceItemDecoration;

public class ProductTypeDialog extends BaseBottomDialog {
    private View root;
    private RecyclerView types;
    private TypeAdapter adapter;
    private TypeAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(TypeAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private List<TLRPC.ItemType> itemTypes;

    public void setItemTypes(List<TLRPC.ItemType> itemTypes) {
        this.itemTypes = itemTypes;
    }

    public ProductTypeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View initView() {
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_product_type, null);
            types = root.findViewById(R.id.types);
            setAdapter();
        }
        return root;
    }

    /**
     * Reads itemTypes and onItemClickListener at this moment, so both setters must be called
     * before the first initView(). Values set later do not reach this adapter.
     */
    private void setAdapter() {
        adapter = new TypeAdapter(getContext(), itemTypes);
        adapter.setOnItemClickListener(onItemClickListener);
        types.setLayoutManager(new GridLayoutManager(getContext(), 3));
        types.setItemAnimator(new DefaultItemAnimator());
        // The span count given to the decoration matches the grid's three columns, with a 10dp
        // gap.
        types.addItemDecoration(new SpaceItemDecoration(3, AndroidUtilities.dp(10), false));
        types.setAdapter(adapter);
    }
}
