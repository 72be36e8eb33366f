/*
 * Handles a broadcast about a link that could be one video or a whole list. With overlay
 * permission it shows a system-level dialog from the application context, and the answer opens the
 * search screen with a different boolean extra. Without the permission it opens the search screen
 * with neither extra, skipping the dialog.
 */
package com.belritra.tictoz.view.search.tip;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.belritra.tictoz.R;
import com.belritra.tictoz.view.search.online.SearchResultActivity_New;
import com.kcode.lib.utils.permission.PermissionUtils;

/**
 * For a link that is both a video and a list: asks whether to search the single video or the list.
 */
public class SearchTipReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        final String url = intent.getStringExtra("EXTRA_URL");
        // No overlay permission: no dialog, just a plain auto search of the link.
        if (!PermissionUtils.hasOverLays(app)) {
            open(app, url, null);
            return;
        }
        // Built on the application context, which has no activity window, so the overlay window
        // type set below is needed before show().
        AlertDialog dialog = new AlertDialog.Builder(app)
                .setTitle(R.string.search_tip_title)
                .setMessage(url)
                .setPositiveButton(R.string.search_tip_single, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Single" adds EXTRA_AUTO_PARSE_DOWNLOAD=true; "list" adds
                        // EXTRA_FLAG=true.
                        open(app, url, "EXTRA_AUTO_PARSE_DOWNLOAD");
                    }
                })
                .setNegativeButton(R.string.search_tip_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(app, url, "EXTRA_FLAG");
                    }
                })
                .create();
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.show();
    }

    private static void open(Context app, String url, String flag) {
        Intent intent = new Intent(app, SearchResultActivity_New.class)
                .putExtra("EXTRA_KEYWORD", url)
                .putExtra("EXTRA_AUTO_SEARCH", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null flag adds nothing beyond the keyword and the auto-search extra.
        if (flag != null) {
            intent.putExtra(flag, true);
        }
        app.startActivity(intent);
    }
}
