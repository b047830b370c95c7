/*
 * Shows a short-video list inside this activity, after up to two user prompts. onCreate reads the
 * menu extras from the launching intent. When the app runs as the video package and the stored
 * wifi flag is not 1, it posts a permission dialog through mHandler; accepting continues to
 * doStart and declining finishes the activity. doStart shows a mobile-data dialog when on a mobile
 * network and the stored mobile flag is 0; otherwise, and after either dialog button, showFragment
 * adds a VideoListPlayFragment and passes it the intent extras. Leaving through the back button or
 * a back press reopens the browser when the launching intent set the rebrowser extra.
 */
package com.meizu.media.video.plugin.player.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.meizu.common.a.a;
import com.meizu.media.video.plugin.player.R;
import com.meizu.media.video.plugin.player.utils.AnimaUtil;
import com.meizu.media.video.plugin.player.utils.CommonUtil;
import com.meizu.media.video.plugin.player.utils.StatusbarColorUtils;
import com.meizu.media.video.plugin.player.utils.report.ReportUtil;

import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.d;
import flyme.support.v7.widget.x;

public class VideoListPlayActivity extends AppCompatActivity {
    private static final String TAG = "VideoListPlayActivity";
    private VideoListPlayFragment mListPlayFragment;

    /**
     * Preference file name and key for the permission choice; the stored int becomes 1 only when
     * the user accepts with always allow, and reads as 0 until then.
     */
    private static String wifi_use_flag_pref = "com.meizu.media.video.wifi_use.preferences";
    private static String wifi_use_flag = "com.meizu.media.video.wifi_use_flag";
    /**
     * The same string serves as both the preference file name and the key inside it.
     */
    private static String mobile_network_use_flag = "com.meizu.media.video.mobile_network_use_flag";

    /**
     * Created with no explicit looper, so it binds to the looper of the thread that builds the
     * activity; it is used only to post mMainRunnable.
     */
    private Handler mHandler = new Handler();
    private ImageButton mBackBtn;
    private ImageButton mMenuBtn;
    private String mMenuTitle;
    private String mMenuUrl;
    private String mMenuReportUrl; //检测ping码是否为空确认是否要显示menu按钮
    /**
     * Defaults to 0 when the cpType extra is absent; it is passed unchanged to every menu report.
     */
    private int mCptype;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_activity_root);

        //获取传递过来的rebrowser标记
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Overwrites the field's default of false before the back-button listener below can read
        // it.
        mRebrowser = getIntent().getBooleanExtra("rebrowser", false);

        //设置透明蒙版
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setAlpha(0.6f);
        AnimaUtil.setRipple(mBackBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first, then restore may start the browser and override the
                // transition animation for this exit.
                finish();
                restore(mRebrowser);
            }
        });

        mMenuBtn = (ImageButton) findViewById(R.id.more_btn);
        mMenuBtn.setAlpha(0.6f);
        AnimaUtil.setRipple(mMenuBtn);
        Bundle bundle = getIntent().getExtras();
        //设置menu按钮
        mMenuTitle = bundle.getString("menuTitle", null);
        mMenuUrl = bundle.getString("menuUrl", null);
        mMenuReportUrl = bundle.getString("menuReportUrl", null);
        mCptype = bundle.getInt("cpType", 0);
        // The button stays hidden unless both the title and the report URL are non-empty; report
        // code 1 records that it was shown. The click listener below is attached either way.
        if (!TextUtils.isEmpty(mMenuTitle) && !TextUtils.isEmpty(mMenuReportUrl)) {
            mMenuBtn.setVisibility(View.VISIBLE);
            ReportUtil.reportMenuEvent(getApplicationContext(), mMenuReportUrl, 1, mCptype);
        }
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        Log.d(TAG, "video onCreate() in " + getPackageName());
        Log.d(TAG, "video onCreate() wifi_use_flag_pref: " + getSharedPreferences(wifi_use_flag_pref,
                Context.MODE_PRIVATE).getInt(wifi_use_flag, 0));

        StatusbarColorUtils.setStatusBarDarkIcon(this, getResources().getColor(R.color.color_60_white));
        // Only the video package goes through the wifi permission prompt, and only until the flag
        // is stored as 1; any other host package goes straight to doStart.
        if (getPackageName().equals("com.meizu.media.video")) {
            if (getSharedPreferences(wifi_use_flag_pref, Context.MODE_PRIVATE).getInt(wifi_use_flag, 0) == 1) {
                doStart();
            } else {
                checkWifiPermissionSetting();
            }
        } else {
            doStart();
        }

    }

    /**
     * Builds a menu with one item titled mMenuTitle and reports code 2 once it is displayed.
     * Choosing the item opens mMenuUrl with ACTION_VIEW through the application context, which
     * needs FLAG_ACTIVITY_NEW_TASK, and reports code 3. When mMenuUrl is null the click is still
     * consumed but nothing opens.
     */
    private void showPopupMenu(final View view) {
        x popupMenu = new x(view.getContext(), view);
        Menu menu = popupMenu.a();
        menu.add(mMenuTitle);
        popupMenu.a(new x.b() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mMenuUrl != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(mMenuUrl);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(intent);

                    ReportUtil.reportMenuEvent(getApplicationContext(), mMenuReportUrl, 3, mCptype);

                }
                return true;
            }
        });
        popupMenu.b();
        ReportUtil.reportMenuEvent(getApplicationContext(), mMenuReportUrl, 2, mCptype);
    }

    /**
     * Each call creates a new fragment with the intent extras as its arguments and adds it, rather
     * than replacing, into fragment_layout; mListPlayFragment always points at the latest one.
     */
    public void showFragment() {
        mListPlayFragment = new VideoListPlayFragment();
        mListPlayFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_layout,mListPlayFragment);
        transaction.commit();
    }

    /**
     * For example, on a mobile network with the stored flag at 0 the dialog appears; on wifi, or
     * with the flag at 1, the list shows at once. The commit does not run synchronously, so the
     * fragment's presenter may not exist yet, and in that case VideoListPlayFragment.setData
     * ignores the bundle; the fragment also receives the same extras as its arguments.
     */
    private void doStart() {
        if (CommonUtil.isMobileNet(getApplicationContext()) &&
                getSharedPreferences(mobile_network_use_flag, Context.MODE_PRIVATE)
                        .getInt(mobile_network_use_flag, 0) == 0) {
            showNetworkDialog();
        } else{
            showFragment();
            if(getIntent() != null && getIntent().getExtras() != null){
                mListPlayFragment.setData(getIntent().getExtras());
            }
        }
    }

    /**
     * Both buttons end by showing the list. The play button stores 1, so later launches skip this
     * dialog. The cancel button stores 0, so the dialog appears again on the next mobile-network
     * launch.
     */
    private void showNetworkDialog(){
        new d.a(this, R.style.DialogTheme)
                .b(android.R.attr.alertDialogIcon)
                .a(R.string.vp_newwork_warning_text)
                .a(false)
                .a(R.string.vp_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFragment();
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            mListPlayFragment.setData(getIntent().getExtras());
                        }
                        getSharedPreferences(mobile_network_use_flag, Context.MODE_PRIVATE)
                                .edit()
                                .putInt(mobile_network_use_flag, 1)
                                .commit();
                    }
                })
                .b(R.string.vp_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSharedPreferences(mobile_network_use_flag, Context.MODE_PRIVATE)
                                .edit()
                                .putInt(mobile_network_use_flag, 0)
                                .commit();
                        showFragment();
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            mListPlayFragment.setData(getIntent().getExtras());
                        }
                    }
                }).e();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, including a dialog button that
        // runs afterwards, use the new extras.
        this.setIntent(intent);
        // Forwards only to a fragment that already exists; while a dialog is still pending, the
        // fragment will be created later from the new extras.
        if (getIntent() != null && getIntent().getExtras() != null && mListPlayFragment != null) {
            mListPlayFragment.setData(getIntent().getExtras());
        }
    }

    private boolean mRebrowser = false;

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, so the browser is launched before the activity
        // finishes.
        restore(mRebrowser);
        super.onBackPressed();
    }

    /**
     * Builds and shows the permission dialog. When isOk is true it continues to doStart and stores
     * flag 1 only if isAlwayAllow is also true, so a one-time allow asks again next launch; when
     * isOk is false the activity finishes without showing the list.
     */
    Runnable mMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mMainRunnable->run");
            Context context = VideoListPlayActivity.this;
            a builder = new a(context, R.style.DialogTheme);
            builder.a(context.getString(R.string.vp_permission_dialog_msg));
            builder.a(new a.a_2() {
                @Override
                public void onPerMisssionClick(DialogInterface dialog,
                                               boolean isAlwayAllow, boolean isOk) {
                    Log.v(TAG, "dialog:" + dialog + " isAlwayAllow:" + isAlwayAllow + " isOk:" + isOk);
                    if (isOk){
                        if (isAlwayAllow){
                            getSharedPreferences(wifi_use_flag_pref, Context.MODE_PRIVATE).edit()
                                    .putInt(wifi_use_flag, 1).commit();
                        }
                        //调用start方法
                        doStart();
                    } else {
                        finish();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            // The window's pixel format is set to translucent before the dialog is shown.
            dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
            dialog.show();
        }
    };

    private void checkWifiPermissionSetting() {
        Log.d(TAG, "video checkWifiPermissionSetting() ");
        // Posting delays the dialog until the current message, onCreate included, has finished
        // running.
        mHandler.post(mMainRunnable);
    }

    /**
     * Does nothing when isFromReBrowser is false. A failed launch, for example when no activity
     * handles the rebrowser scheme, is logged and swallowed, so exiting still proceeds.
     */
    private void restore(boolean isFromReBrowser) {
        if (isFromReBrowser) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("rebrowser://com.android.browser");
                intent.setData(uri);
                startActivity(intent);
                overridePendingTransition(R.anim.rebrowser_left_in, R.anim.rebrowser_right_out);
            } catch (Exception exception) {
                Log.e(TAG, "video restore exception!", exception);
            }
        }

    }
}
