package com.zalsalia.appsnitch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Help page: what the signs on the app screens mean.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static page: everything shown comes from the layout and nothing is read at runtime.
        setContentView(R.layout.activity_faq);
    }
}
