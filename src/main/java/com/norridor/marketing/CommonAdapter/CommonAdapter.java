/*
 * Generic RecyclerView adapter that shows a list of T, using one row layout for every item and
 * leaving the filling of each row to subclasses through convert. Each bind wires the whole row to
 * the optional item click and long-press callbacks, then calls convert with the holder and the
 * position. Rows are BaseViewHolder instances built from mLayoutId, so convert fills them through
 * the holder's id-based setters.
 */
package com.norridor.marketing.CommonAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected int mLayoutId;
    /**
     * Held by reference, not copied; getItemCount reads its size, so it must not be null.
     */
    protected List<T> mCommonDatas;
    protected Context mContext;
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListeners onLongItemClicklistener;

    /**
     * 点击事件监听
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 长按事件监听
     */
    public interface OnItemLongClickListeners {
        void onLongItemClicklistener(RecyclerView.ViewHolder holder, int position);
    }

    public void setOnLongItemClicklistener(OnItemLongClickListeners onLongItemClicklistener) {
        this.onLongItemClicklistener = onLongItemClicklistener;
    }

    public CommonAdapter(Context context, int layoutId, List<T> commonDatas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mCommonDatas = commonDatas;
    }

    /**
     * Swaps in a new list and has the RecyclerView rebind every row; callers that change the held
     * list in place must notify on their own.
     */
    public void setDatas(List<T> commonDatas) {
        mCommonDatas = commonDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCommonDatas.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the one layout given at construction.
        return new BaseViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        // Item clicks go through OnMultiClickListener, so an item click within one second of any
        // other throttled click is dropped.
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onLongItemClicklistener != null) {
                    onLongItemClicklistener.onLongItemClicklistener(holder, position);
                }
                // A handled long press is consumed, so no click follows it.
                return onLongItemClicklistener != null;
            }
        });
        // convert runs after the listeners are set, so a subclass that sets its own handlers on
        // itemView replaces these.
        convert(holder, position);
    }

    /**
     * Called once per bind with the same position the listeners report; fill the row from
     * mCommonDatas through the holder's setters.
     */
    public abstract void convert(BaseViewHolder holder, int position);

}
