/*
 * Abstract base that one ad network adapter extends. It keeps the init parameters, view layout,
 * application context and a LoadCallback listener. It also keeps loading, load-failed and
 * impressed flags that subclasses set as load events arrive. initPending starts true so a subclass
 * can refuse work until SDK initialisation has finished.
 */
package com.lanroRel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAdapter2 {
    protected PFADInitParam initParam;
    protected ViewLayout viewLayout;
    protected Context context;
    protected boolean impressed;

    public AdLoader2.LoadCallback listener;

    private boolean loading = false;
    private boolean loadFailed = false;
    /**
     * AdMobMediateAdapter clears this once its init callback runs and checks it in reload.
     */
    protected AtomicBoolean initPending = new AtomicBoolean(true);

    protected BaseAdapter2(Context applicationContext, PFADInitParam initParam, AdLoader2.LoadCallback loadedCallback) {
        this.initParam = initParam;
        // initParam must not be null here, because its viewLayout is read right away.
        this.viewLayout = initParam.viewLayout;
        this.context = applicationContext;
        listener = loadedCallback;
    }

    public abstract void load();

    /**
     * 重新加载
     */
    public abstract void reload();

    /**
     * 销毁适配器
     */
    public abstract void destroy();

    /**
     * 释放资源
     */
    public void release() {
        // After this the adapter no longer holds its parameters, layout, context or listener.
        // Subclass code that reads initParam or listener afterwards checks for null, as
        // AdMobMediateAdapter does.
        initParam = null;
        viewLayout = null;
        context = null;
        listener = null;
    }

    /**
     * 显示广告
     */
    public abstract PFAdViewResult showAd(ViewGroup rootLayout, View containerView);

    /**
     * 加载失败
     */
    public boolean isLoadFailed() {
        return loadFailed;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 是否已经曝光
     */
    public boolean isImpressed() {
        return impressed;
    }

    /**
     * 设置加载失败
     */
    public void setLoadFailed(boolean failed) {
        loadFailed = failed;
    }


    /**
     * Replaces the callback that subclasses report load and show events to; null stops all
     * forwarding.
     */
    public void setListener(AdLoader2.LoadCallback listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
