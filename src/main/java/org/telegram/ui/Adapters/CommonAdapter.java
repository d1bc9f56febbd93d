/*
 * A generic RecyclerView adapter that builds each row's holder by reflection from a given
 * CommonHolder subclass and leaves binding to that subclass. Every row starts as a new
 * FrameLayout, full width and wrap-content height, passed to the subclass's public constructor
 * that takes a View. One click listener is shared by all holders, and each holder decides where to
 * attach it. Binding passes the item and its position to bindData, reading from the list held by
 * reference.
 */
package org.telegram.ui.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.util.List;

public class CommonAdapter<T> extends RecyclerView.Adapter<CommonAdapter.CommonHolder<T>> {
    private List<T> mDataList;
    private Class<? extends CommonHolder<T>> mHolderClass;
    private View.OnClickListener mListener;

    public CommonAdapter(List<T> dataList, Class<? extends CommonHolder<T>> holderClass, View.OnClickListener listener) {
        mDataList = dataList;
        mHolderClass = holderClass;
        mListener = listener;
    }

    @Override
    public CommonHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets an empty container and must add its own child views inside its
        // constructor.
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(params);
        try {
            // getConstructor finds only a public constructor taking exactly a View. A non-static
            // inner class or a non-public constructor does not match and ends up in the catch
            // block.
            Constructor<? extends CommonHolder<T>> constructor = mHolderClass.getConstructor(View.class);
            constructor.setAccessible(true);
            CommonHolder<T> holder = constructor.newInstance(frameLayout);
            // The listener is only stored here; the holder must attach it to its views itself.
            holder.setOnClickListener(mListener);
            return holder;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        holder.bindData(mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public static abstract class CommonHolder<T> extends RecyclerView.ViewHolder {
        /**
         * This is the same instance for every holder, and it is null when the adapter was given
         * null.
         */
        protected View.OnClickListener mListener;

        public CommonHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every bind, including for recycled holders, so an implementation should reset
         * each view it changes.
         */
        public abstract void bindData(T pair, int pos);

        public void setOnClickListener(View.OnClickListener listener) {
            mListener = listener;
        }
    }
}
