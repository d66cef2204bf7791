package com.bravavik.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavik.android.R;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.PackageHelper;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;

import java.io.File;

public class FoxRouteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fox_activity_route);
        try {
            Intent intent = getIntent();
            if (null != intent) {
                String pkg = intent.getStringExtra("packageName");
                String file = intent.getStringExtra("file");
                String tuiaId = intent.getStringExtra("tuiaId");
                String urlPackage = intent.getStringExtra("url");
                if (!DeviceInfoUtils.isStringEmpty(pkg) && PackageHelper.isAppInstalled(this, pkg)) {
                    PackageHelper.launchApp(FoxBaseUtils.getApp(), pkg);
                    StatsLogger.ofType(157)
                            .put("tuia_id", tuiaId)
                            .put("sub_type", "2")
                            .put("businessType", Integer.toString(6))
                            .put("package_name", pkg)
                            .put("url_package", urlPackage)
                            .put("is_rail", "1")
                            .sendTestLog();
                } else if (!DeviceInfoUtils.isStringEmpty(file)) {
                    File targetFile = new File(file);
                    if (null != targetFile && targetFile.exists()) {
                        PackageHelper.installApk(FoxBaseUtils.getApp(), targetFile);
                        StatsLogger.ofType(157)
                                .put("sub_type", "1")
                                .put("businessType", Integer.toString(4))
                                .put("tuia_id", tuiaId)
                                .put("package_name", pkg)
                                .put("url_package", urlPackage)
                                .put("is_rail", "1")
                                .sendTestLog();
                    }
                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        finish();
    }
}
