/*
 * Keeps a weakly held view, a model and a CompositeDisposable of RxJava subscriptions for one
 * screen, and receives lifecycle events as a LifecycleObserver. The constructor builds the model
 * through MVPUtils.createTypeArgument and casts it to M. setView attaches a view and restores the
 * model and the subscription container if an earlier detach dropped them. On ON_DESTROY, onDestroy
 * calls detachView, which disposes every added subscription and clears both view and model, so
 * getView and getModel return null until setView is called again.
 */
package com.elroza.andlib.x.mvp.presenter;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elroza.andlib.x.mvp.model.BaseModel;
import com.elroza.andlib.x.mvp.view.IView;
import com.elroza.andlib.x.utils.MVPUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 基础 -> Presenter
 *
 */

public class BasePresenter<V extends IView,M extends BaseModel> implements IPresenter<V>, ILifecyclePresenter {

    /**
     * Held weakly so the presenter does not keep the view alive; once the view is collected,
     * isViewAttached turns false and getView returns null.
     */
    private WeakReference<V> view;
    private M model;

    /**
     * Replaced rather than reused after disposal, because RxJava disposes at once anything added
     * to a disposed CompositeDisposable.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter() {
        setModel((M) MVPUtils.createTypeArgument(this, 1));
    }

    @Override
    public void setView(V view) {
        this.view = new WeakReference(view);
        // detachView leaves the container disposed; without a new one, subscriptions added after
        // reattaching would be cut off immediately.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        // detachView cleared the model; a reattached presenter gets a new one as at construction.
        if (model == null) {
            setModel((M) MVPUtils.createTypeArgument(this, 1));
        }
    }

    @Override
    public void detachView() {
        disposeSubscriptions();
        if (view != null) {
            view.clear();
            view = null;
            // The model is cleared only when a view was set, and setView creates it again; a
            // second detachView only repeats the disposal check.
            model = null;
        }
    }

    /**
     * RxJava订阅取消
     */
    protected void disposeSubscriptions() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables.clear();
        }
    }

    /**
     * 获取model对象
     *
     * @return
     */
    public M getModel() {
        return this.model;
    }

    /**
     * 是否已绑定View
     *
     * @return
     */
    public final boolean isViewAttached() {
        // view is null before setView and after detachView; get() is null after the view was
        // collected.
        return view != null && view.get() != null;
    }

    @Override
    public V getView() {
        return isViewAttached() ?  view.get() : null;
    }


    @Override
    @CallSuper
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    @CallSuper
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    @CallSuper
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    @CallSuper
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    @CallSuper
    public void onLifecycleChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {

    }

    @Override
    @CallSuper
    public void onDestroy(@NonNull LifecycleOwner owner) {
        detachView();
    }

    /**
     * 设置model对象
     *
     * @param model model
     */
    public void setModel(M model) {
        this.model = model;
    }

    /**
     * 添加取消订阅listener
     *
     * @param disposable disposable
     */
    protected void addDisposable(Disposable disposable) {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * 移除取消订阅listener
     *
     * @param disposable disposable
     */
    protected void removeDisposable(Disposable disposable) {
        if (disposables != null)
            disposables.remove(disposable);
    }

}
