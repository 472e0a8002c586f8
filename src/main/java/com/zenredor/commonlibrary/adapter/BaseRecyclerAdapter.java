/*
 * Each bind installs fresh click and long-click listeners on the item view. They report to the one
 * listener set through setOnItemClickListener, and taps are ignored while it is null.
 */
package com.zenredor.commonlibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the caller's own list: the caller changes the list and calls
 * notifyDataSetChanged(). Subclasses give the item layout and fill each item.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {
    protected List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    protected abstract int getItemLayoutId();

    protected abstract void bindItem(ViewHolder holder, int position, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is captured at bind time while the position is read at click time, so after
        // moves the two can disagree until the row is rebound. getAdapterPosition() gives -1
        // (NO_POSITION) for a row that is being removed.
        final T item = data.get(position);
        bindItem(holder, position, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(holder.getAdapterPosition(), item);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list set through setData counts as empty.
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            return (V) itemView.findViewById(id);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);

        void onItemLongClick(int position, Object data);
    }
}
