/*
 * Shows a list of company name strings, one text row per entry using the companyname_item layout.
 * Row taps go to an optional listener along with the tapped view and its position. Unlike
 * CommonAdapter, a plain click listener is used, so taps are not throttled.
 */
package com.norridor.marketing.CommonAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norridor.marketing.R;

import java.util.List;

public class CompanyNameAdapter extends RecyclerView.Adapter<CompanyNameAdapter.ViewHolder> {

    /**
     * Held by reference; changes to the caller's list appear only after the RecyclerView is
     * notified.
     */
    private final List<String> mCompanyNameList;

    protected OnItemClickListener mOnItemClickListener;

    public CompanyNameAdapter(List<String> companyNameList) {
        mCompanyNameList = companyNameList;
    }

    @NonNull
    @Override
    public CompanyNameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.companyname_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens, not at bind time, so the reported
                    // index matches the row's current layout position.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            }
        });
        String companyName = mCompanyNameList.get(position);
        holder.companyName.setText(companyName);
    }

    @Override
    public int getItemCount() {
        return mCompanyNameList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //定义点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Inner, non-static class, so each holder keeps a reference to its adapter; the companyname
     * TextView is looked up once here and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView companyName;

        public ViewHolder(View itemView) {
            super(itemView);
            companyName = itemView.findViewById(R.id.companyname);
        }
    }
}
