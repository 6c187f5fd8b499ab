/*
 * Stand-in for BaseViewHolder of BaseRecyclerViewAdapterHelper 2.x, which no registry reached
 * here serves: finds and sets a row's views, and hands child clicks to its adapter.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final BaseQuickAdapter adapter;

    /**
     * Takes its adapter in the constructor. The library's BaseViewHolder takes only the view and
     * receives its adapter through a separate setter.
     */
    public BaseViewHolder(View view, BaseQuickAdapter adapter) {
        super(view);
        this.adapter = adapter;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ((ImageView) getView(viewId)).setImageResource(imageResId);
        return this;
    }

    /** Clicks on the child viewId go to the adapter's OnItemChildClickListener with this row's position. */
    public BaseViewHolder addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.onItemChildClickListener != null)
                    adapter.onItemChildClickListener.onItemChildClick(adapter, view, getLayoutPosition());
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        return (V) itemView.findViewById(viewId);
    }
}
