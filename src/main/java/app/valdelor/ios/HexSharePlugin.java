/*
 * Checks a base64 payload as a PNG by size and by its first eight bytes against PngSignature.PNG.
 * It then writes the image into a share folder under the cache directory and offers it through an
 * ACTION_SEND chooser via a FileProvider content URI. The folder is emptied before every write. A
 * caller-supplied filename is cut down to letters, digits, dots, underscores and hyphens first.
 * Each failed check or step stops the method after passing its message to call.g.
 */
package app.valdelor.ios;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import support.PngSignature;

import annotation.PluginInfo;

/**
 * Hands a base64-encoded PNG to the system share sheet through FileProvider.
 * The image is written to the app cache and removed on the next share.
 */
@PluginInfo(name = "HexShare")
public class HexSharePlugin extends Plugin {

    private static final String SHARE_DIR = "share";

    @PluginMethod
    public void shareImage(PluginCall call) {
        String base64 = call.getString("base64", null);
        if (base64 == null || base64.isEmpty()) {
            call.g("No image to share", null, null);
            return;
        }
        byte[] png;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // here.
            png = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            call.g("The image could not be read", null, null);
            return;
        }
        // The image must have more than the eight signature bytes and at most 8 MiB (8,388,608
        // bytes).
        if (png == null || png.length <= 8 ||
                png.length > 8 * 1024 * 1024) {
            call.g("The image could not be read", null, null);
            return;
        }
        for (int i = 0; i < 8; i++) {
            if (png[i] != PngSignature.PNG[i]) {
                call.g("The image could not be read", null, null);
                return;
            }
        }

        Context context = getContext();
        File dir = new File(context.getCacheDir(), SHARE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            call.g("The image could not be saved", null, null);
            return;
        }
        // One pending share at a time: drop the previous invocation's image.
        File[] stale = dir.listFiles();
        if (stale != null) {
            for (File old : stale) old.delete();
        }

        String requested = call.getString("filename", null);
        String name = "hexsweeper.png";
        if (requested != null) {
            // Keeps only the part after the last '/' or '\', then replaces every other character
            // with '-'; lastIndexOf gives -1 when neither is present, so max(-1, -1) + 1 keeps the
            // whole string. Example: "a/My Pic!.PNG" becomes "My-Pic-.PNG", then "My-Pic-", and
            // finally "My-Pic-.png".
            name = requested.substring(Math.max(requested.lastIndexOf('/'), requested.lastIndexOf('\\')) + 1)
                    .replaceAll("[^A-Za-z0-9._-]", "-");
            if (name.toLowerCase(Locale.ROOT).endsWith(".png")) {
                name = name.substring(0, name.length() - 4);
            }
            // Leading dots and hyphens are dropped, so "..x" becomes "x" and the name starts with
            // neither.
            name = name.replaceAll("^[.-]+", "");
            // The cap applies before the extension is added, so the final name is at most 64
            // characters.
            if (name.length() > 60) name = name.substring(0, 60);
            if (name.isEmpty()) name = "hexsweeper";
            name = name + ".png";
        }

        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        } catch (IOException e) {
            call.g("The image could not be saved", null, null);
            return;
        }

        // The authority is the package name plus ".fileprovider"; getUriForFile needs a provider
        // registered under that authority whose paths include this file.
        Uri uri = FileProvider
                .getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI is also set as clip data so the read-permission grant flag reaches the app
        // picked in the chooser.
        share.setClipData(ClipData.newRawUri(null, uri));

        try {
            getActivity().startActivity(Intent.createChooser(share, null));
            call.h();
        } catch (RuntimeException e) {
            call.g("Sharing is not available on this device", null, null);
        }
    }

}
