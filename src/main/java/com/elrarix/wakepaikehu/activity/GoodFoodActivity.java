/*
 * Shows the food screen by setting its layout in onCreate, extending AppCompatActivity directly
 * and adding no further logic.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elrarix.wakepaikehu.R;

public class GoodFoodActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_food);
    }
}
