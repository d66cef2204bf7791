/*
 * A transient activity that acts on an ad route carried in its starting intent. If the named
 * package is installed, it launches that app. Otherwise it hands an existing APK file at the given
 * path to the installer. In both cases it reports event 157 first when a tuiaId is present. It
 * finishes itself at the end of onCreate whether or not either branch ran.
 */
package com.bravavik.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavik.android.base.util.AndroidUtils;
import com.bravavik.android.base.util.BuryPointReporter;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.PackageHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;

public class FoxRouteActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When a Robust patch handles onCreate, the whole body, including finish, is skipped.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fox_activity_route);

        try {
            Intent startIntent = getIntent();

            if (startIntent != null) {
                String packageName = startIntent.getStringExtra("packageName");
                String filePath = startIntent.getStringExtra("file");
                String tuiaId = startIntent.getStringExtra("tuiaId");

                // The installed-app branch takes priority over the file branch. An empty or
                // missing packageName, or one that is not installed, falls through to filePath.
                if (!AndroidUtils.isStringEmpty(packageName) && PackageHelper.isAppInstalled(this, packageName)) { // 如果已安装，直接启动
                    // sub_type 2 marks this launch path and 1 marks the install path below;
                    // jihuo_type is 1 in both.
                    if (!AndroidUtils.isStringEmpty(tuiaId)) {
                        // 上报激活事件
                        BuryPointReporter
                                .create(157)
                                .addParam("jihuo_type", "1")
                                .addParam("tuia_id",tuiaId + "")
                                .addParam("sub_type", "2")
                                .reportActivity();
                    }


                    PackageHelper.launchApp(FoxBaseUtils.getContext(), packageName);
                } else if (!AndroidUtils.isStringEmpty(filePath)) {
                    File file = new File(filePath);

                    // A path that points to no existing file skips both the report and the
                    // install.
                    if (file != null && file.exists()) {
                        if (!AndroidUtils.isStringEmpty(tuiaId)) {
                            BuryPointReporter
                                    .create(157)
                                    .addParam("jihuo_type", "1")
                                    .addParam("tuia_id",tuiaId + "")
                                    .addParam("sub_type","1")
                                    .reportActivity();
                        }


                        PackageHelper.installApk(FoxBaseUtils.getContext(), file);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from either branch is printed and swallowed, so the finish call below
            // still runs.
            e.printStackTrace();
        }
        this.finish();
    }


    public static ChangeQuickRedirect changeQuickRedirect;
}
