/*
 * Everything runs in one test method, launch(), which takes the app from a prepared backend to a
 * started activity. It finds the launcher activity through the package manager instead of naming a
 * class, so it follows whatever the manifest declares. The private dump() walks the started
 * activity's decor view recursively. The same decor view is then drawn into a bitmap, so the
 * printed tree and the PNG show one layout pass.
 */
package com.elrarix.wakepaikehu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not part of the normal suite (its name matches no surefire include). Starts the backend replacement
 * unless one answers, grants the permissions the app asks for, launches the manifest's launcher activity, lets
 * pending work finish, prints the visible view tree and saves a PNG:
 *   mvn -q test -Dtest=AppLauncher [-Dlaunch.shot=target/launcher.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.startBackend();
        TestSupport.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's own package means resolveActivity can only return this
        // app's MAIN/LAUNCHER entry; a null result means the manifest has none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", info);
        // Naming the resolved class makes the intent explicit, so the activity receives the same
        // launch intent the system would deliver.
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Class.forName returns Class<?>, so the cast to an Activity subclass is unchecked and is
        // not verified here.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Long.getLong falls back to 3000 when launch.wait is absent or not a number;
        // -Dlaunch.wait=500 would pass 500 instead.
        TestSupport.settle(Long.getLong("launch.wait", 3000));

        System.out.println("=== application " + app.getClass().getName() + ", launcher activity " + cls.getName());
        View decor = activity.getWindow().getDecorView();
        dump(decor, 0);
        File shot = new File(System.getProperty("launch.shot", "target/launcher.png"));
        // Bitmap.createBitmap throws when a side is zero, so this only works because setup() has
        // already laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // getAbsoluteFile comes first so that a bare name such as "launcher.png" still has a
        // parent directory; mkdirs does nothing when the directory exists.
        shot.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A false return from compress fails the test, so a PNG that was not written cannot
            // pass unnoticed.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("=== screenshot " + shot.getAbsolutePath());
    }

    /**
     * Prints one line for the view and then its children, indented two spaces per level; a view
     * that is not VISIBLE is skipped along with its whole subtree.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that are not in the resource table, such as ids
            // made at runtime; those print in hex, so an id of 255 shows as #0xff.
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            sb.append(" \"").append(t.getText()).append('"');
            // The hint is printed only when the text is empty, which is also the only case where
            // it is visible on screen.
            if (t.getText().length() == 0 && t.getHint() != null) sb.append(" hint=\"").append(t.getHint()).append('"');
        }
        if (v instanceof Checkable) sb.append(" checked=").append(((Checkable) v).isChecked());
        if (v.hasOnClickListeners()) sb.append(" [clickable]");
        // getLeft and getTop are relative to the parent, not the screen, so nested offsets must be
        // added up by hand.
        sb.append(" @").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight());
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
