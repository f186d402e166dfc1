/*
 * Shows the about screen. It sets the title, fills in the installed app's version name, and wires
 * three taps. Back closes the screen. The other two open UserWebViewActivity, each with a fixed
 * web page and a fixed title. Other screens open it through startActivity with any Context.
 */
package com.cydarex.qkmovie.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.AppUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.ui.user.UserWebViewActivity;

public class SettingAboutActivity extends BaseActivity {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_back)
    public ImageView btnBack;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_title_view)
    public TextView titleView;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_version_text)
    public TextView versionText;

    @BindView(R.id.setting_btn_low)
    public ViewGroup btnLow;

    @BindView(R.id.setting_btn_permission)
    public ViewGroup btnPermission;

    /**
     * Builds an explicit intent with no extras, because the screen needs no input from its caller.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_aboutus;
    }

    @Override
    public void initViews() {

        titleView.setText("关于我们");
    }

    @Override
    public void initData() {
        super.initData();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // AppUtils.getAppVersionName reads the versionName of this app's own package, so the label
        // follows whatever build is installed rather than a constant.
        versionText.setText(AppUtils.getAppVersionName());

        btnLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentActivity comes from BaseActivity and serves as the launch context. The
                // page address and the title are passed to UserWebViewActivity unchanged.
                UserWebViewActivity.startActivity(
                        currentActivity,
                        "http://img.host.example/app/privacy.html?name=示例应用",
                        "用户许可协议");

            }
        });

        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserWebViewActivity.startActivity(
                        currentActivity,
                        "http://img.host.example/app/all-privacy.html?name=示例应用",
                        "隐私政策");
            }
        });
    }
}
