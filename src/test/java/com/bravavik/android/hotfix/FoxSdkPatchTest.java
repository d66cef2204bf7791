package com.bravavik.android.hotfix;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.view.base.FoxSDK;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A patch the remote config offers is downloaded and applied to a Robust-guarded method. */
@RunWith(RobolectricTestRunner.class)
public class FoxSdkPatchTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void unpatch() {
        DeviceInfoUtils.changeQuickRedirect = null;
        SdkTestRule.serve(SdkTestRule.ADS);
    }

    /** A patch jar whose redirect makes DeviceInfoUtils.getPhoneType() (static method 232) answer 42. */
    private File buildPatch() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "PatchesInfoImpl.java").toPath(), ("package com.meituan.robust.patch;\n"
                + "public class PatchesInfoImpl implements com.meituan.robust.PatchesInfo {\n"
                + "  public java.util.List<com.meituan.robust.PatchedClassInfo> getPatchedClassesInfo() {\n"
                + "    return java.util.Collections.singletonList(new com.meituan.robust.PatchedClassInfo(\n"
                + "        \"com.bravavik.android.base.util.DeviceInfoUtils\", \"com.meituan.robust.patch.PhoneTypePatch\"));\n"
                + "  }\n}\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(src, "PhoneTypePatch.java").toPath(), ("package com.meituan.robust.patch;\n"
                + "public class PhoneTypePatch implements com.meituan.robust.ChangeQuickRedirect {\n"
                + "  public boolean isSupport(String key, Object[] args) { return \"true:232\".equals(key); }\n"
                + "  public Object accessDispatch(String key, Object[] args) { return 42; }\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        File classes = tmp.newFolder("classes");
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertEquals(0, javac.run(null, null, null, "-classpath", "target/classes", "-d", classes.getPath(),
                new File(src, "PatchesInfoImpl.java").getPath(), new File(src, "PhoneTypePatch.java").getPath()));
        File jar = new File(tmp.getRoot(), "fox.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : Arrays.asList("PatchesInfoImpl", "PhoneTypePatch")) {
                out.putNextEntry(new JarEntry("com/meituan/robust/patch/" + name + ".class"));
                out.write(Files.readAllBytes(new File(classes, "com/meituan/robust/patch/" + name + ".class").toPath()));
            }
        }
        return jar;
    }

    /** The stand-in's data with a config that offers the patch. */
    private File offer(File jar, int patchEnable) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(SdkTestRule.ADS.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject config = data.getAsJsonObject("config");
        config.addProperty("lastPatchUrl", "{host}/patch/fox.jar");
        config.addProperty("lastPatchCode", "3");
        config.addProperty("lastPatchVersion", "1.0.3");
        config.addProperty("patchEnable", patchEnable);
        config.addProperty("patchLogEnable", 1);
        config.addProperty("trackId", "track-1");
        data.getAsJsonObject("files").addProperty("/patch/fox.jar", jar.getName());
        File file = new File(tmp.getRoot(), "ads.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void offeredPatchIsDownloadedAppliedAndLogged() throws Exception {
        assertTrue(DeviceInfoUtils.getPhoneType() != 42);
        SdkTestRule.serve(offer(buildPatch(), 1));
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceInfoUtils.getPhoneType() == 42;
            }
        });
        assertTrue(new File(sdk.app.getFilesDir(), "foxes/fox.jar").exists());
        assertEquals(3L, FoxBaseSPUtils.getInstance().getLong(FoxSdkPatch.LOCAL_PATCH_CODE, 0));
        boolean applied = false;
        for (standin.AdServer.Request log : SdkTestRule.await("/sdk/scmLog", 1)) {
            applied |= log.body.contains("\"operateType\":\"3\"") && log.body.contains("track-1");
        }
        assertTrue(applied);
    }

    @Test
    public void disabledPatchChangesNothing() throws Exception {
        int phoneType = DeviceInfoUtils.getPhoneType();
        SdkTestRule.serve(offer(buildPatch(), 0));
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "").isEmpty();
            }
        });
        Thread.sleep(500);
        assertFalse(new File(sdk.app.getFilesDir(), "foxes/fox.jar").exists());
        assertNull(DeviceInfoUtils.changeQuickRedirect);
        assertEquals(phoneType, DeviceInfoUtils.getPhoneType());
    }
}
