package com.calleDex.reversevideosmaker.magic.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calleDex.reversevideosmaker.magic.R;

/**
 * Shows the privacy text: what the app stores and which permissions it asks for and why.
 */
public class privacy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
