/*
 * Activity that keeps itself as its context on creation and then calls an empty listener setup; a
 * helper reads the target printer address from the launching intent.
 */
package com.telrevia.bluetoothactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrevia.base.BaseActivity;

public class PrintDataActivity extends BaseActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initListener();
    }

    /**
     * Returns null when there is no intent or it carries no deviceAddress extra.
     */
    private String getDeviceAddress() {
        String address = null;
        Intent it = getIntent();
        if (it != null) {
            address = it.getStringExtra("deviceAddress");
        }
        return address;
    }

    private void initListener(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
