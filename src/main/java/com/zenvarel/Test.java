/*
 * Shows the test layout and, on creation, builds an Api and calls its getUserDetailsLocal once,
 * ignoring any result.
 */
package com.zenvarel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenvarel.net.Api;

public class Test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Api api=new Api(Test.this);
        api.getUserDetailsLocal();
    }
}
