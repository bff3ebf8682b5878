/*
 * Entry screen that gates the app on write access to external storage. Checking the box asks for
 * WRITE_EXTERNAL_STORAGE, the permission result sets the box to match, and accepting with the box
 * checked moves on to VideoPickerActivity, while accepting unchecked shakes the error card. On API
 * 21 and above, a permission already held makes the screen skip itself at once.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calleDex.reversevideosmaker.magic.R;

public class StartingActivity extends AppCompatActivity {
TextView privacy;
    CheckBox checkBox_autoboost;
    CardView error_anim_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        privacy = (TextView) findViewById(R.id.textView14);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opens the activity class privacy.
            Intent intent = new Intent(StartingActivity.this, privacy.class);
                startActivity(intent);
            }
        });

        error_anim_view=(CardView) findViewById(R.id.error_anim_view);
        checkBox_autoboost = (CheckBox) findViewById(R.id.checkBox_autoboost);
        findViewById(R.id.accept_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on needs the checked box; the screen then finishes so Back from the
                // picker does not return here.
                if(checkBox_autoboost.isChecked())
                {
                    startActivity(new Intent(StartingActivity.this, VideoPickerActivity.class));
                    finish();
                }
                else
                {
                    // Tada plays once for 700 ms on the error card to show that the box must be
                    // checked first.
                    YoYo.with(Techniques.Tada).duration(700).repeat(0).playOn(error_anim_view);

                }
            }
        });
        // Below API 21 this shortcut never runs, so the user always passes through the checkbox.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ispermisiongranted()) {
                // This runs before the change listener is attached, so checking the box here does
                // not trigger another permission request.
                checkBox_autoboost.setChecked(true);
                startActivity(new Intent(StartingActivity.this, VideoPickerActivity.class));
                finish();
            }

        }

        // Only a change to checked asks for the permission; unchecking does nothing.
        checkBox_autoboost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    requestpermission();

                }

            }
        });



    }
    public void requestpermission(){
        // Request code 1 is the value that onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(StartingActivity.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The box is normally already checked here, so setChecked(true) fires no
                    // change event and starts no new request.
                    checkBox_autoboost.setChecked(true);
                } else {
                    // Unchecking fires the listener with false, which does nothing, so a denial
                    // does not loop into another request.
                    checkBox_autoboost.setChecked(false);
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Reads the current grant state without prompting the user.
     */
    public boolean ispermisiongranted (){
        return ContextCompat.checkSelfPermission(StartingActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
