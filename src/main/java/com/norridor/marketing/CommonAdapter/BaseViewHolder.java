/*
 * Wraps one inflated list row and offers typed setters that find child views by id and fill them
 * with text, colors, visibility, click handlers or images. Every setter goes through getView,
 * which searches the row once per id and caches the result in viewArrays, so later binds of a
 * recycled row skip findViewById. The image setters load the server prefix plus the given url
 * through Glide, each with its own placeholder, and use the context passed at construction.
 */
package com.norridor.marketing.CommonAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norridor.huibase.BaseViewManager.BaseHuiApp;
import com.norridor.marketing.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Context given to the constructor; it inflates the row and is the Glide host for every image
     * load.
     */
    public Context contextViewHolder;
    /**
     * Cache from view id to the child found under itemView; filled lazily by getView and kept for
     * the holder's lifetime.
     */
    public SparseArray<View> viewArrays;

    public BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false: the row gets the parent's layout params, but RecyclerView, not
        // this call, adds it to the parent.
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        viewArrays = new SparseArray<View>();
        contextViewHolder = context;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Returns the cached child for viewId and searches itemView only on the first request for that
     * id. The cast is unchecked, so asking for a TextView on an id that holds another view type
     * fails with ClassCastException at the caller's assignment. When no child has the id, null is
     * stored, which reads as a miss, so each later call searches again.
     */
    public <T extends View> T getView(int viewId) {
        View view = viewArrays.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewArrays.put(viewId, view);
        }
        return (T) view;
    }

    public void setTitleText(int viewId, String titleStr) {
        TextView tv = getView(viewId);
        tv.setText(titleStr);
    }

    /**
     * ColorId goes straight to setTextColor, so it must be a resolved ARGB color value, not a
     * color resource id.
     */
    public void setTitleTextColor(int viewId, int ColorId, String titleStr) {
        TextView tv = getView(viewId);
        tv.setText(titleStr);
        tv.setTextColor(ColorId);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
    }

    /**
     * url is appended to BaseHuiApp.APP_SERVER_SUO_URL with no separator, so it must already carry
     * any slash the join needs; for example, "a.png" loads the prefix immediately followed by
     * "a.png".
     */
    public void setImageUrl(int viewId, String url) {
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_178x130);
        ImageView imageView = getView(viewId);
        Glide.with(contextViewHolder)
                .load(BaseHuiApp.APP_SERVER_SUO_URL + url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Same load as setImageUrl, but ic_head is shown until the image arrives.
     */
    public void setImageHead(int viewId, String url) {
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_head);
        ImageView imageView = getView(viewId);
        Glide.with(contextViewHolder)
                .load(BaseHuiApp.APP_SERVER_SUO_URL + url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Same load as setImageUrl, with the wider ic_720x400 placeholder.
     */
    public void setBannerImageUrl(int viewId, String url) {
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_720x400);
        ImageView imageView = getView(viewId);
        Glide.with(contextViewHolder)
                .load(BaseHuiApp.APP_SERVER_SUO_URL + url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * colorId must also be a color value rather than a resource id.
     */
    public void setViewBackgroundColor(int viewId, int colorId) {
        View view = getView(viewId);
        view.setBackgroundColor(colorId);
    }

    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setTextVisibility(int viewId, String textStr, int visibility) {
        TextView textView = getView(viewId);
        textView.setText(textStr);
        textView.setVisibility(visibility);
    }

    /**
     * Taking OnMultiClickListener means clicks on this view share its one-second throttle with
     * every other such listener.
     */
    public void setOnClickListener(int viewId, OnMultiClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
    }

}
