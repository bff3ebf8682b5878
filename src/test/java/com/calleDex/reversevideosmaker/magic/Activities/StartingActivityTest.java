/*
 * Starts StartingActivity through the package's launch intent, which also checks that the
 * manifest's launcher points at it. The gate tests tick the storage checkbox and then call
 * onRequestPermissionsResult directly with request code 1. They check which activity was started
 * next and whether the gate finished. The last test follows the privacy link and builds the
 * privacy screen from the intent it started.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calleDex.reversevideosmaker.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start gate, as the manifest's launcher starts it, and the privacy screen. */
@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {
    /**
     * The test application; its package manager resolves the launcher intent, and its shadow
     * grants permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private StartingActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so whatever the gate does on launch has already
        // happened when this returns.
        return Robolectric.buildActivity(StartingActivity.class, intent).setup().get();
    }

    @Test
    public void acceptOpensTheHomeScreenOnlyOnceThePermissionIsGranted() {
        StartingActivity activity = launch();
        CheckBox box = activity.findViewById(R.id.checkBox_autoboost);
        // With storage not granted, the error animation is on screen.
        assertTrue(activity.findViewById(R.id.error_anim_view).isShown());

        activity.findViewById(R.id.accept_textview).performClick();
        // Accept starts nothing while the box is unticked.
        assertNull(shadowOf(activity).getNextStartedActivity());

        box.performClick();
        // Ticking the box asks for WRITE_EXTERNAL_STORAGE; Robolectric records the request but
        // sends no answer, so the next line supplies it.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A granted answer for request code 1 must leave the box ticked.
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(box.isChecked());

        activity.findViewById(R.id.accept_textview).performClick();
        assertEquals(VideoPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The gate finishes itself after starting the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionUnticksTheBoxAndSaysSo() {
        StartingActivity activity = launch();
        CheckBox box = activity.findViewById(R.id.checkBox_autoboost);
        box.performClick();
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(box.isChecked());
        // The toast text is compared word for word, including its mention of reading.
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedPermissionSkipsTheGate() {
        // Granted before launch, so the gate forwards at once without any click.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        StartingActivity activity = launch();
        assertEquals(VideoPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinkShowsThePrivacyText() {
        StartingActivity activity = launch();
        // textView14 is the privacy link on the gate.
        activity.findViewById(R.id.textView14).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(privacy.class.getName(), intent.getComponent().getClassName());
        privacy screen = Robolectric.buildActivity(privacy.class, intent).setup().get();
        TextView text = screen.findViewById(R.id.privacy_text);
        assertTrue(text.isShown());
        // The shown text must equal the whole privacy_text string resource.
        assertEquals(app.getString(R.string.privacy_text), text.getText().toString());
    }
}
