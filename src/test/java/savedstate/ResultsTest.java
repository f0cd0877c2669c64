/*
 * Checks that a SavedStateRestorer passes the results a q_2 holds under one key to its callback on
 * the first ON_START only, after the bundle has gone through a Parcel round trip, and that it
 * clears them on ON_DESTROY. It also checks that a SplashController built as a profile writer
 * picks its version bytes, refuses compressed assets, opens stored ones and reports only through
 * the executor it was given.
 */
package savedstate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;

import androidx.activity.q_2;
import androidx.lifecycle.Lifecycle;

import compat.ResultContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import profiles.ProfileDiagnostics;
import profiles.ProfileVersions;
import splashscreen.SplashController;

/** Activity results across the lifecycle, and the profile writer's calls. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

  @Test
  public void resultsReachTheCallbackOnceAcrossTheLifecycle() {
    q_2 registry = new q_2();
    registry.f.put("pick", "parsed");
    registry.g.putParcelable("pick", new PendingResult(Activity.RESULT_OK, new Intent("picked")));
    // The waiting results come back from saved state.
    Parcel parcel = Parcel.obtain();
    // Writing g out and reading it back means the restorer later sees an unparcelled
    // PendingResult, not the instance put in above.
    parcel.writeBundle(registry.g);
    parcel.setDataPosition(0);
    // The loader lets the restored bundle find the PendingResult class when that entry is read.
    Bundle restored = parcel.readBundle(PendingResult.class.getClassLoader());
    // Cleared and refilled in place, so the registry keeps the same Bundle object.
    registry.g.clear();
    registry.g.putAll(restored);

    List<Object> results = new ArrayList<>();
    ResultContract contract = new ResultContract() {
      @Override
      public Object parseResult(Intent data, int resultCode) {
        // Action and code are joined, so the picked intent with RESULT_OK (-1) parses to
        // picked:-1.
        return data.getAction() + ":" + resultCode;
      }
    };
    SavedStateRestorer restorer = new SavedStateRestorer(registry, "pick", results::add, contract);

    restorer.onStateChanged(null, Lifecycle.Event.ON_START);
    // The value from f comes first and unchanged, then the pending result parsed by the contract;
    // the list order is part of the check.
    assertEquals(List.of("parsed", "picked:" + Activity.RESULT_OK), results);
    assertNotNull(registry.e.get("pick"));
    restorer.onStateChanged(null, Lifecycle.Event.ON_STOP);
    assertNull(registry.e.get("pick"));
    // The first start took both results, so a second start delivers nothing and the size stays 2.
    restorer.onStateChanged(null, Lifecycle.Event.ON_START);
    assertEquals(2, results.size());

    // Even an entry added after delivery is dropped when the lifecycle ends.
    registry.f.put("pick", "late");
    restorer.onStateChanged(null, Lifecycle.Event.ON_DESTROY);
    assertTrue(registry.e.isEmpty() && registry.f.isEmpty());
  }

  /**
   * Records the writer's reports: a count of refused compressed assets, and each result as
   * what=data text.
   */
  static final class Diagnostics implements ProfileDiagnostics {
    int compressed;
    final List<Object> results = new ArrayList<>();

    @Override
    public void onCompressedAsset() {
      compressed++;
    }

    @Override
    public void onResultReceived(int what, Serializable data) {
      results.add(what + "=" + data);
    }
  }

  @Test
  public void profileWriterPicksTheVersionOpensAssetsAndReports() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    Diagnostics diagnostics = new Diagnostics();
    // executor::add only queues the work, so nothing the writer posts runs until the test runs the
    // list.
    List<Runnable> executor = new ArrayList<>();
    SplashController writer = new SplashController(activity.getAssets(), executor::add, diagnostics,
        "baseline.prof", new File(activity.getCacheDir(), "profile"));
    // The bytes chosen for the SDK this test runs on sit in backgroundColor and must equal
    // ProfileVersions.forApi31.
    assertArrayEquals(ProfileVersions.forApi31, (byte[]) writer.backgroundColor);

    // The app's assets are stored compressed.
    assertNull(writer.openAssetStream(activity.getAssets(), "capacitor.config.json"));
    assertEquals(1, diagnostics.compressed);

    // An asset stored uncompressed opens.
    File apk = new File(activity.getCacheDir(), "stored.apk");
    byte[] profile = {'p', 'r', 'o', 0, '0', '1', '5', 0};
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
      ZipEntry entry = new ZipEntry("assets/dexopt/baseline.prof");
      // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream throws.
      entry.setMethod(ZipEntry.STORED);
      entry.setSize(profile.length);
      CRC32 crc = new CRC32();
      crc.update(profile);
      entry.setCrc(crc.getValue());
      zip.putNextEntry(entry);
      zip.write(profile);
    }
    // A fresh AssetManager that sees only the new archive; the entry's assets/ prefix is left out
    // of the name asked for.
    AssetManager stored = AssetManager.class.getDeclaredConstructor().newInstance();
    stored.addAssetPath(apk.getPath());
    try (FileInputStream in = writer.openAssetStream(stored, "dexopt/baseline.prof")) {
      assertArrayEquals(profile, in.readNBytes(profile.length));
    }
    // Still 1: the stored asset opened without a report.
    assertEquals(1, diagnostics.compressed);

    writer.dispatch(3, "written");
    // dispatch only posted the report, so nothing is recorded until the queue runs.
    assertTrue(diagnostics.results.isEmpty());
    executor.forEach(Runnable::run);
    assertEquals(List.of("3=written"), diagnostics.results);
  }
}
