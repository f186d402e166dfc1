/*
 * Main settings screen. Besides the title and back button, it has rows that open
 * SettingRoleActivity and SettingAboutActivity, and a row that empties the favorites and play
 * history kept by LocalCache. A switch mirrors a content-style flag stored in the app config from
 * LocalCache. The switch is set from the stored config before its listener is attached, and every
 * toggle saves the whole config object back.
 */
package com.cydarex.qkmovie.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.bean.AppConfigBean;

import app.storage.LocalCache;

// 设置
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class SettingActivity extends BaseActivity {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_back)
    public ImageView settingBtnBack;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_title_view)
    public TextView settingTitle;

    //清除缓存
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_btn_cache_clear)
    public LinearLayout settingBtnCacheClear;
    //缓存数量
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_cache_clear_text)
    public TextView settingTextCacheView;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_btn_role)
    public LinearLayout settingBtnRole;
    //关于我们
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_btn_about)
    public LinearLayout settingBtnAbout;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_switch_style)
    public Switch switchContentStyle;

    /**
     * Explicit intent with no extras; the caller only supplies a Context.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        settingTitle.setText("设置");
    }

    @Override
    public void initData() {
        super.initData();

        settingBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        settingBtnRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ActivityUtils.startActivity takes only the target class, so no Context from this
                // screen is passed in. SettingAboutActivity's own startActivity is not used here.
                ActivityUtils.startActivity(SettingRoleActivity.class);
            }
        });

        settingBtnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(SettingAboutActivity.class);
            }
        });

        settingBtnCacheClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only favorites and play history are cleared by this row; no other LocalCache
                // data is touched in this handler.
                LocalCache.getInstance().clearFavorites();
                LocalCache.getInstance().clearPlayHistory();
                ToastUtils.showShort("已删除缓存");
                // The size label is set to a fixed text after clearing rather than measured from
                // storage. Nothing in this class ever sets it to any other value.
                settingTextCacheView.setText("0MB");
            }
        });

        // The config is read once. The listener below captures this same object, so each toggle
        // edits it in place and saves it, carrying along any earlier toggles made on this screen.
        AppConfigBean appConfig = LocalCache.getInstance().getAppConfig("");
        // The stored value is applied before the listener is attached, so loading it does not
        // trigger a save.
        switchContentStyle.setChecked(appConfig.isOpenContentStyle());
        switchContentStyle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appConfig.setOpenContentStyle(isChecked);
                LocalCache.getInstance().saveAppConfig(appConfig);
            }
        });
    }
}
