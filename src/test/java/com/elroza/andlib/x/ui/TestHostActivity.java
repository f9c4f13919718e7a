package com.elroza.andlib.x.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Test host: an AppCompat activity with a NoActionBar theme, so fragments may set a toolbar. */
public class TestHostActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    super.onCreate(savedInstanceState);
  }
}
