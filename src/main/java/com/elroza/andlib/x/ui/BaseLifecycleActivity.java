/*
 * Moves the activity's LifecycleRegistry into STARTED, RESUMED and DESTROYED before calling super
 * in onStart, onResume and onDestroy, so lifecycle observers are moved into those states before
 * the super call runs. The remaining overrides only call super.
 */
package com.elroza.andlib.x.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

public class BaseLifecycleActivity extends AppCompatActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected void onResume() {
    if (getLifecycle() != null && getLifecycle() instanceof LifecycleRegistry) {
      ((LifecycleRegistry) getLifecycle()).markState(Lifecycle.State.RESUMED);
    }
    super.onResume();
  }

  @Override protected void onStart() {
    if (getLifecycle() != null && getLifecycle() instanceof LifecycleRegistry) {
      ((LifecycleRegistry) getLifecycle()).markState(Lifecycle.State.STARTED);
    }
    super.onStart();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    if (getLifecycle() != null && getLifecycle() instanceof LifecycleRegistry) {
      ((LifecycleRegistry) getLifecycle()).markState(Lifecycle.State.DESTROYED);
    }
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
  }
}
