// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: a ViewHolder with helpers that set its child views.
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    public <V extends View> V getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ((ImageView) getView(viewId)).setImageResource(imageResId);
        return this;
    }

    /** A click on these child views goes to the adapter's OnItemChildClickListener. */
    public BaseViewHolder addOnClickListener(int... viewIds) {
        for (int id : viewIds) {
            // A child id missing from the row gives null and throws here, whereas the library
            // skips missing views.
            getView(id).setOnClickListener(v -> {
                if (adapter.mOnItemChildClickListener != null)
                    adapter.mOnItemChildClickListener.onItemChildClick(adapter, v, getLayoutPosition() - adapter.getHeaderLayoutCount());
            });
        }
        return this;
    }
}
