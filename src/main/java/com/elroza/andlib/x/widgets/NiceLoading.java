package com.elroza.andlib.x.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;

/**
 * <p>帮助
 * <a href="#list">list</a>.
 *
 * <p id="list">
 * <p>usage
 * <p>1. In your Application.onCreated
 * <pre>
 *     NiceLoading.setup(adapter,R.id.container_view)
 * </pre>
 * <p>2. When any Activity onCreated
 * <pre>
 *     Holder holder = NiceLoading.forContainer(this);//
 *     Holder holder = NiceLoading.forActivity(this);//
 *     Holder holder = NiceLoading.forActivityId(this,id);//
 *     Holder holder = NiceLoading.forView(view);//
 * </pre>
 * <p>3. In your adapter
 *
 * <pre>
 *      public View createView(NiceLoading.Holder helper,View view,int state){
 *       switch (state){
 *          case NiceLoading.STATE_EMPTY:
 *              return view != null ? view
 *              : LayoutInflater.from(helper.getContext()).inflate(
 *              R.layout.empty_layout,(ViewGroup) helper.getContainer(),false);
 *          case NiceLoading.STATE_LOADING:
 *              return view != null ? view
 *              : LayoutInflater.from(helper.getContext()).inflate(
 *              R.layout.loading_layout,(ViewGroup) helper.getContainer(),false);
 *          case NiceLoading.STATE_CONTENT:
 *              return view != null ? view
 *              : LayoutInflater.from(helper.getContext()).inflate(
 *              R.layout.content_layout,(ViewGroup) helper.getContainer(),false);
 *          case NiceLoading.STATE_TITLE:
 *              return view != null ? view
 *              : LayoutInflater.from(helper.getContext()).inflate(
 *              R.layout.title_layout,(ViewGroup) helper.getContainer(),false);
 *          case NiceLoading.STATE_LOADING_TEXT:
 *              TextView tvLoadingText = null;
 *              if (view != null) {
 *                  tvLoadingText = view.findViewById(R.id.tv_loading_text);
 *              }
 *              if (view == null || tvLoadingText == null) {
 *                  view = LayoutInflater.from(helper.getContext()).inflate(
 *                  R.layout.loading_text_layout, (ViewGroup) helper.getContainer(), false);
 *                  tvLoadingText = view.findViewById(R.id.tv_loading_text);
 *              }
 *              tvLoadingText.setText(helper.getLoadingText());
 *              return view;
 *          default:
 *              return null;
 *         }
 *     }
 * </pre>
 * <p> then you can enjoy the code just like these
 * <p> heh, just one line
 * <pre>
 *          holder.showLoading();
 *          holder.setLoadingText("loading data...");
 *
 *          holder.showEmpty();
 *          holder.showContent();
 *
 *          holder.showTitle();
 *          holder.setTitle("title");
 *
 *          holder.showContent();
 *          holder.setContentText("your content");
 * </pre>
 */
public final class NiceLoading {

    /**
     * These codes are passed to Adapter.createView and used as keys of each Holder's view cache. A
     * holder starts in STATE_NONE, so the first request for any other state always goes through.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONTENT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_LOADING_TEXT = 3;
    public static final int STATE_TITLE = 4;
    public static final int STATE_EMPTY = 5;

    /**
     * volatile so the double-checked lock in ensureInstance never hands out a partly constructed
     * object.
     */
    private volatile static NiceLoading instance = null;

    static private NiceLoading getInstance() {
        return ensureInstance();
    }

    private @IdRes
    int containerId;
    private Adapter adapter;

    private NiceLoading() {
    }

    private static NiceLoading ensureInstance() {
        if (instance == null) {
            synchronized (NiceLoading.class) {
                if (instance == null) {
                    instance = new NiceLoading();
                }
            }
        }
        return instance;
    }

    /**
     * The activity's content root is used as the container with no wrapper, so state views are
     * added next to the activity's own layout.
     */
    private Holder holderForContent(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return new Holder(activity, adapter, content);
    }

    private Holder holderForContainer(Activity activity) {
        // 0 means setup gave no container id; the caller gets null and must check for it. A
        // non-zero id has to resolve in this activity's layout.
        if (containerId == 0) {
            return null;
        }
        View container = activity.findViewById(containerId);
        return wrapView(container);
    }

    /**
     * @param adapter     universal adapter
     * @param containerId the container view id used by forContainer
     */
    public static void setup(Adapter adapter, @IdRes int containerId) {
        // These are global defaults. Each Holder keeps the adapter it was built with, so holders
        // created before a later setup keep the old one.
        getInstance().adapter = adapter;
        getInstance().containerId = containerId;
    }

    public static Holder forActivity(Activity activity) {
        return getInstance().holderForContent(activity);
    }

    public static Holder forView(View view) {
        return getInstance().wrapView(view);
    }

    public static Holder forActivityId(Activity activity, @IdRes int viewId) {
        return getInstance().holderForId(activity, viewId);
    }

    public static Holder forContainer(Activity activity) {
        return getInstance().holderForContainer(activity);
    }

    private Holder holderForId(Activity activity, @IdRes int viewId) {
        // As in holderForContainer, an id of 0 yields null rather than a wrapped view.
        if (viewId == 0) {
            return null;
        }
        View child = activity.findViewById(viewId);
        return wrapView(child);
    }

    /**
     * 在传递的 view 外面再添加一次 paren,这样子就不用在给view 设置 id 了
     * 不过虽然这样不需要给 view 设置 id,但是却加深了 view 的层次,也即多一个paren
     */
    private Holder wrapView(View child) {
        // The wrapper takes over the child's layout params and index, so it fills the same slot in
        // the parent and sibling order is kept.
        FrameLayout content = new FrameLayout(child.getContext());
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params != null) {
            content.setLayoutParams(params);
        }
        // A child with no parent leaves the wrapper unattached, and the caller then has to add
        // getContainer() itself.
        if (child.getParent() != null) {
            ViewGroup parent = (ViewGroup) child.getParent();
            int index = parent.indexOfChild(child);
            // The child must leave its old parent before it can be added to the wrapper, since a
            // view that has a parent cannot be added again.
            parent.removeView(child);
            parent.addView(content, index);
        }
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inside the wrapper the child fills the whole area, so state views added over it cover it
        // exactly.
        content.addView(child, newParams);
        return new Holder(child.getContext(), adapter, content);
    }

    public interface Adapter {
        /**
         * convertView is the cached view for this state, or else the view of the current state. It
         * may belong to another state and must be checked before reuse. Returning null keeps the
         * current view and leaves the screen unchanged.
         */
        View createView(Holder holder, View convertView, int state);
    }

    /**
     * 通过 holder 来获取 cache
     * 将页面的所有状态缓存起来，反映到 viewCache 里面
     * 通过 state 来设置当前 view
     */
    public static class Holder {

        /**
         * Keyed by state code. A state view removed from the container stays here and is put back
         * when that state returns.
         */
        private SparseArray<View> viewCache;

        //当前的View
        private View currentView;

        private Context context;
        private Object tag;

        //把 view 实际的添加到这里
        private ViewGroup container;

        private CharSequence title;
        private CharSequence contentText;
        private CharSequence emptyText;
        private CharSequence loadingText;

        private Adapter adapter;
        private Runnable retryAction;

        //状态量
        private int state = STATE_NONE;

        public Holder setRetryAction(Runnable runnable) {
            this.retryAction = runnable;
            return this;
        }

        /**
         * Without an adapter, from setup or setAdapter, every applyState is a no-op.
         */
        private boolean isInit() {
            return adapter != null && context != null && container != null;
        }

        /**
         * If the holder is already in STATE_LOADING_TEXT, applyState returns early. The new text
         * then reaches the view only on the next switch into this state. The same holds for the
         * other text setters and setTitle.
         */
        public void setLoadingText(CharSequence description) {
            this.loadingText = description;
            applyState(STATE_LOADING_TEXT);
        }

        public void setContentText(CharSequence description) {
            this.contentText = description;
            applyState(STATE_CONTENT);
        }

        public void setEmptyText(CharSequence description) {
            this.emptyText = description;
            applyState(STATE_EMPTY);
        }

        public CharSequence getTitle() {
            return this.title;
        }

        public Object getTag() {
            return tag;
        }

        public CharSequence getLoadingText() {
            return this.loadingText;
        }

        public CharSequence getContentText() {
            return this.contentText;
        }

        public CharSequence getEmptyText() {
            return this.emptyText;
        }

        public SparseArray<View> getViewCache() {
            return viewCache;
        }

        public Runnable getRetryAction() {
            return retryAction;
        }

        public ViewGroup getContainer() {
            return this.container;
        }

        public void showLoading() {
            applyState(STATE_LOADING);
        }

        public void showTitle() {
            applyState(STATE_TITLE);
        }

        public void showLoadingText() {
            applyState(STATE_LOADING_TEXT);
        }

        public void showContent() {
            applyState(STATE_CONTENT);
        }

        public void showEmpty() {
            applyState(STATE_EMPTY);
        }

        private Holder(Context context, Adapter adapter, ViewGroup content) {
            this.viewCache = new SparseArray(4);
            this.context = context;
            this.adapter = adapter;
            this.container = content;
        }

        public Holder setAdapter(Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Holder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public int getState() {
            return state;
        }

        public View getCurrentView() {
            return currentView;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
            applyState(STATE_TITLE);
        }

        /**
         * 设置页面的加载状态
         *
         * @param state 状态
         */
        public void applyState(int state) {
            // if the states are same.ignore ...
            if (this.state == state) {
                return;
            }
            // if not setting container/adapter ignore
            if (!isInit()) {
                return;
            }
            // The state is recorded before the adapter runs. If the adapter returns null or
            // throws, the holder reports the new state while the old view stays shown, and asking
            // for that state again is ignored.
            this.state = state;
            View lastView = this.viewCache.get(state);
            if (lastView == null) {
                //no cached view for this state, hand the current view to the adapter
                lastView = currentView;
            }
            try {
                View newView = this.adapter.createView(this, lastView, state);
                if (newView == null) {
                    return;
                }
                //不是当前的view，或者还没有添加到父布局，就添加到父布局
                if (newView != currentView || this.container.indexOfChild(newView) < 0) {
                    // Only the previous state view is removed. The wrapped child or the activity
                    // layout always stays in the container beneath the state views.
                    if (currentView != null) {
                        //先移除布局
                        this.container.removeView(currentView);
                    }
                    //is newer view
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From API 21, elevation affects drawing order, so maximum elevation keeps
                        // the state view above the content it covers.
                        newView.setElevation(Float.MAX_VALUE);
                    }
                    this.container.addView(newView);
                    // Read after addView, because addView assigns default params to a view that
                    // had none.
                    ViewGroup.LayoutParams lp = newView.getLayoutParams();
                    if (lp != null) {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                } else {
                    //the older view
                    if (this.container.indexOfChild(newView)
                            != this.container.getChildCount() - 1) {
                        //if newView.indexOfChild != the last indexOfChild
                        //child.bringToFront will be called to make sure the newView is at the front.
                        newView.bringToFront();
                    }
                }
                this.currentView = newView;
                //当前的view也缓存起来了
                this.viewCache.put(state, newView);
            } catch (Exception ex) {
                //just in case
                ex.printStackTrace();
            }
        }

        public Adapter getAdapter() {
            return adapter;
        }
    }
}
