package com.fennoto.newlock.ut;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.model.Guard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class ToolKit {
    private static final ToolKit instance = new ToolKit();

    public static ToolKit getInstance() {
        return instance;
    }

    /** The app's "images" folder for lock photos, created when missing. */
    public File getImageDir() {
        Context context = JApplication.getInstance();
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        dir.mkdirs();
        return dir;
    }

    public String getImageName() {
        return "IMG_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
    }

    public PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The 4-byte system code of the rayo keys and locks: the guard's syscode as text, filled up
     * with '6', so a guard without one gets the factory code "6666".
     */
    public byte[] getSysCode(Guard guard) {
        return fill(guard == null ? null : guard.getSyscode(), 4, (byte) 0x36);
    }

    /**
     * The 4-byte registration code: the guard's app password as text, filled up with '1', so a
     * guard without one gets the factory code "1111".
     */
    public byte[] getRegCode(Guard guard) {
        return fill(guard == null ? null : guard.getApppwd(), 4, (byte) 0x31);
    }

    /**
     * The key secret of len bytes: syscode followed by apppwd as text, cut to len or filled up
     * with 0xFF, the filler of a blank key's secret.
     */
    public byte[] getDecode(String syscode, String apppwd, int len) {
        return fill((syscode == null ? "" : syscode) + (apppwd == null ? "" : apppwd), len, (byte) 0xFF);
    }

    private byte[] fill(String text, int len, byte filler) {
        byte[] src = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(src, len);
        Arrays.fill(out, Math.min(src.length, len), len, filler);
        return out;
    }
}
