/*
 * Custom view that shows the stored user's name and plan and offers log-out. It reads the user
 * from LinkApplication on creation. Log-out signs out through MidLayoutViewPlus, refreshes the
 * playlist, then redraws after forgetting the stored user.
 */
package com.belritra.tictoz.view.user;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.tictoz.LinkApplication;
import com.belritra.tictoz.MidLayoutViewPlus;
import com.belritra.tictoz.R;
import com.belritra.tictoz.entity.user.UserEntity;

/**
 * The Me view: the user's name and plan, and the log-out button.
 */
public class MeLayoutNeoView extends LinearLayout {
    private Activity mActivity;
    private TextView mName;

    public MeLayoutNeoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_me_view, this);
        mName = findViewById(R.id.me_name);
        // Log-out order: sign out, refresh the playlist, then clear the stored user and redraw.
        findViewById(R.id.me_logout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MidLayoutViewPlus.Instance().logout();
                MidLayoutViewPlus.Instance().autoRefreshPlaylist();
                initData(true);
            }
        });
        // The first draw uses whatever user is already stored.
        initData(false);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the stored user; clearUserInfo forgets it first.
     */
    public void initData(boolean clearUserInfo) {
        LinkApplication app = LinkApplication.getApplication();
        if (clearUserInfo) {
            // Cleared before the read below, so the view then shows the signed-out text.
            app.setUserInfo(null);
        }
        UserEntity user = app.getUserInfo();
        if (user == null) {
            mName.setText(R.string.home_not_signed_in);
        } else {
            // The text is the name, a middle dot, then the plan string chosen by isPro().
            mName.setText(user.getName() + " · " + getContext().getString(user.isPro() ? R.string.home_user_pro : R.string.home_user_free));
        }
    }
}
