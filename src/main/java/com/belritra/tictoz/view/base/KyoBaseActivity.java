/*
 * Template for the app's screens: subclasses supply a layout and optional presenters, then do
 * their own setup in initEvent. EventBus registration is opt-in through hasRegistor, and onDestroy
 * undoes it. Subclasses override the one main-thread subscriber, onMessageEvent, and filter by
 * event code.
 */
package com.belritra.tictoz.view.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.kcode.lib.event.EventBase;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * Base of the app's screens: sets the layout, injects the views, creates the presenters and
 * registers for events before initEvent runs.
 */
public abstract class KyoBaseActivity extends Activity {
    protected KyoBasePresenter[] mPresenters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Injection runs after setContentView, because xUtils looks up the annotated views in the
        // content layout; the fields are set before initEvent.
        x.view().inject(this);
        mPresenters = getPresenters();
        onInitPresenters();
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice.
        if (hasRegistor() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs last, so subclasses can use the views and presenters and already receive events.
        initEvent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Guarded, because unregistering a subscriber that never registered is not allowed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected abstract int getLayoutResId();

    protected KyoBasePresenter[] getPresenters() {
        return null;
    }

    protected void onInitPresenters() {
    }

    protected boolean hasRegistor() {
        return false;
    }

    protected boolean isDarkIconEnabled() {
        return true;
    }

    protected boolean needTitle() {
        return false;
    }

    protected void initEvent(Bundle savedInstanceState) {
    }

    /**
     * Lays the screen under a translucent status bar; true when that is on.
     */
    public boolean showImmersion() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return true;
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so overrides can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase base) {
    }
}
