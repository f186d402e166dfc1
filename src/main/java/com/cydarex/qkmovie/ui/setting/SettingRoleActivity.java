/*
 * Privacy-permission screen with four rows: location, camera, phone and storage. Each row shows a
 * label for whether its PermissionUtils.isGranted check passes. refreshPermissionState recomputes
 * the four flags and labels in initViews and again in every onResume, so coming back from the
 * system app-details page shows changes made there. A tap on a row opens that page only while the
 * row's flag is false; on a granted row a tap does nothing. Back closes the screen.
 */
package com.cydarex.qkmovie.ui.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;

import java.util.ArrayList;

public class SettingRoleActivity extends BaseActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;

    private final ArrayList<String> permissionList = new ArrayList<>();
    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_local_text)
    public TextView settingLocalText;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_image_text)
    public TextView settingImageText;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_phone_text)
    public TextView settingPhoneText;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_cache_text)
    public TextView settingCacheText;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_btn_local)
    public LinearLayout settingBtnLocal;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_btn_image)
    public LinearLayout settingBtnImage;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_btn_phone)
    public LinearLayout settingBtnPhone;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.setting_role_btn_cache)
    public LinearLayout settingBtnCache;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_back)
    public ImageView settingBtnBack;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_title_view)
    public TextView settingTitle;

    /**
     * Results of the last refreshPermissionState call. Click handlers read these flags instead of
     * querying again, so they are only as current as the last refresh.
     */
    private boolean localGranted = false;
    private boolean cameraGranted = false;
    private boolean phoneGranted = false;
    private boolean storageGranted = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_permission;
    }

    @Override
    public void initViews() {
        permissionList.clear();
        settingTitle.setText("隐私设置");
        // The first refresh fills the labels while views are initialised. onResume repeats it
        // later.
        refreshPermissionState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs when the user returns from the app-details page opened by a row, so
        // the labels update without reopening this screen.
        refreshPermissionState();
    }

    @Override
    public void initData() {
        super.initData();

        settingBtnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // launchAppDetailsSettings opens this app's page in system settings. The
                // permission is never requested from inside this screen; the user changes it
                // there.
                if (!localGranted) {
                    PermissionUtils.launchAppDetailsSettings();
                }
            }
        });
        settingBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cameraGranted) {
                    PermissionUtils.launchAppDetailsSettings();
                }
            }
        });
        settingBtnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!phoneGranted) {
                    PermissionUtils.launchAppDetailsSettings();
                }
            }
        });
        settingBtnCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!storageGranted) {
                    PermissionUtils.launchAppDetailsSettings();
                }
            }
        });

        settingBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void refreshPermissionState() {
        // Each of the four blocks follows the same pattern: when the check passes, it sets the
        // flag true and shows "已开启" in default_font_gray_small. Otherwise it sets the flag false
        // and shows "去设置" in default_font_orange. A change to the texts or colors has to be made
        // in all four blocks.
        if (PermissionUtils.isGranted("LOCATION")) {
            localGranted = true;
            settingLocalText.setText("已开启");
            settingLocalText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            localGranted = false;
            settingLocalText.setText("去设置");
            settingLocalText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }

        // The camera result drives settingImageText here and, through cameraGranted, the tap on
        // settingBtnImage.
        if (PermissionUtils.isGranted("CAMERA")) {
            cameraGranted = true;
            settingImageText.setText("已开启");
            settingImageText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            cameraGranted = false;
            settingImageText.setText("去设置");
            settingImageText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }

        // The phone result drives settingPhoneText and, through phoneGranted, the tap on
        // settingBtnPhone.
        if (PermissionUtils.isGranted("PHONE")) {
            phoneGranted = true;
            settingPhoneText.setText("已开启");
            settingPhoneText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            phoneGranted = false;
            settingPhoneText.setText("去设置");
            settingPhoneText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }

        // The storage result drives settingCacheText and, through storageGranted, the tap on
        // settingBtnCache.
        if (PermissionUtils.isGranted("STORAGE")) {
            storageGranted = true;
            settingCacheText.setText("已开启");
            settingCacheText.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
        } else {
            storageGranted = false;
            settingCacheText.setText("去设置");
            settingCacheText.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
        }

    }
}
