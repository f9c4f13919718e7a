/*
 * RecyclerView adapter over a list of T that inflates one layout for every view type and wraps
 * each item view in a BaseVH. It hands each bound position and its item to bindItem. Click and
 * long-click listeners are attached per holder when the holder is created, so they must be set
 * before holders exist to reach them. They read the holder's layout position at click time, so
 * they follow moved items.
 */
package com.elroza.andlib.x.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseVH> {

  private List<T> items;
  /**
   * -1 means no layout, and createItemView then returns null. RecyclerView.ViewHolder rejects a
   * null item view, so with -1 a subclass overrides createItemView or adjustItemView.
   */
  private @LayoutRes int layoutId = -1;
  private OnItemClickListener itemClickListener;
  private OnItemLongClickListener itemLongClickListener;

  public OnItemLongClickListener getItemLongClickListener() {
    return itemLongClickListener;
  }

  @Override public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  @Override public void onBindViewHolder(BaseVH holder, int position) {
    bindItem(holder, getItemViewType(position), position, items == null ? null : getItem(position));
  }

  @Override public final BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolderWithListeners(parent, viewType);
  }

  protected T getItem(int position) {
    return items.get(position);
  }

  protected View createItemView(ViewGroup parent, int viewType) {
    View rootView = null;
    if (layoutId != -1) {
      rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
    return rootView;
  }

  protected BaseVH createViewHolder(View view, int viewType) {
    return new BaseVH(adjustItemView(view));
  }

  public List<T> getItems() {
    return items;
  }

  public void setItems(List<T> items) {
    // Keeps the given list itself, not a copy, so later changes to it show after the next notify.
    this.items = items;
    notifyDataSetChanged();
  }

  public void addItems(List<T> items) {
    // The held list, possibly the caller's, is appended to and must be mutable. A null argument
    // still creates an empty list but skips the notify.
    if (this.items == null) {
      this.items = new ArrayList<>();
    }
    if (items == null) return;
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  public OnItemClickListener getItemClickListener() {
    return itemClickListener;
  }

  protected boolean canHandleItemClick(View view, int viewType, int position) {
    // Checked for clicks only; long clicks go to their listener without it.
    return true;
  }

  public void setOnItemClickListener(OnItemClickListener clickListener) {
    this.itemClickListener = clickListener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
    this.itemLongClickListener = longClickListener;
  }

  private BaseVH createHolderWithListeners(ViewGroup parent, final int viewType) {
    View childRoot = createItemView(parent, viewType);
    final BaseVH holder = createViewHolder(childRoot, viewType);
    // No listeners are attached when createItemView returned null.
    if (childRoot != null) {
      if (itemClickListener != null) {
        childRoot.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (canHandleItemClick(view, viewType, holder.getLayoutPosition())) {
              itemClickListener.onItemClick(view, viewType, holder.getLayoutPosition());
            }
          }
        });
      }
      if (itemLongClickListener != null) {
        childRoot.setOnLongClickListener(new View.OnLongClickListener() {
          @Override public boolean onLongClick(View view) {
            // The returned value tells the view whether the long click was consumed.
            return itemLongClickListener.onItemLongClick(view, viewType, holder.getLayoutPosition());

          }
        });
      }
    }
    return holder;
  }

  protected View adjustItemView(View itemView) {
    return itemView;
  }

  public abstract void bindItem(BaseVH holder, int viewType, int position, T item);

  public interface OnItemClickListener {
    void onItemClick(View view, int viewType, int position);
  }

  public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int viewType, int position);
  }

  public BaseRvAdapter(List<T> items, @LayoutRes int layoutId) {
    this.items = items;
    this.layoutId = layoutId;
  }
}
