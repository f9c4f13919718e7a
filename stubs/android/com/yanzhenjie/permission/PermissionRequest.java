// Stand-in for AndPermission 2.x (the runtime permission request: permission/rationale/onGranted/onDenied/start),
// written from this app's callers.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the system for the permissions that are not granted yet and reports the outcome: onGranted with
 * all the permissions when every one is granted, else onDenied with those still denied.
 * <p>
 * How it asks: start() checks each permission with the system. For the missing ones it adds an invisible
 * {@link RequestFragment} to the source's activity (a FragmentActivity), which calls requestPermissions;
 * the system dialog's answer arrives in that fragment's onRequestPermissionsResult (the activity routes
 * it there), and the outcome is read again from the system, not from the result array. Under
 * Robolectric a test plays the user by granting or denying with ShadowApplication, then handing the
 * activity the result of {@code shadowOf(activity).getLastRequestedPermission()} through
 * {@code activity.onRequestPermissionsResult(requestCode, permissions, results)}.
 * <p>
 * When the user already refused once (the system says a rationale should be shown) and a rationale is
 * set, the rationale is asked first: execute() goes on with the request, cancel() reports the missing
 * permissions as denied. A source that is no FragmentActivity cannot show the dialog: the missing
 * permissions are reported as denied.
 */
public class PermissionRequest {

    private static final int REQUEST_CODE = 0x4150;

    private final Context context;
    private final Fragment fragment;
    private String[] permissions = new String[0];
    private Rationale<List<String>> rationale;
    private Action<List<String>> grantedAction;
    private Action<List<String>> deniedAction;

    PermissionRequest(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.grantedAction = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.deniedAction = denied;
        return this;
    }

    public void start() {
        final List<String> missing = deniedPermissions();
        final FragmentActivity activity = findActivity();
        if (missing.isEmpty() || activity == null) {
            deliver();
            return;
        }
        boolean explain = false;
        for (String permission : missing) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (explain && rationale != null) {
            rationale.showRationale(activity, missing, new RequestExecutor() {
                @Override
                public void execute() {
                    ask(activity, missing);
                }

                @Override
                public void cancel() {
                    deliver();
                }
            });
        } else {
            ask(activity, missing);
        }
    }

    private void ask(FragmentActivity activity, List<String> missing) {
        RequestFragment asker = new RequestFragment();
        asker.request = this;
        asker.permissions = missing.toArray(new String[0]);
        FragmentManager manager = activity.getSupportFragmentManager();
        String tag = RequestFragment.class.getName() + System.identityHashCode(asker);
        try {
            manager.beginTransaction().add(asker, tag).commitNowAllowingStateLoss();
        } catch (IllegalStateException busy) {
            // the manager is running other transactions right now: add it with the next batch
            manager.beginTransaction().add(asker, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Reads every permission again from the system and calls the matching action.
     */
    void deliver() {
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            if (grantedAction != null) {
                grantedAction.onAction(new ArrayList<>(Arrays.asList(permissions)));
            }
        } else if (deniedAction != null) {
            deniedAction.onAction(denied);
        }
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private FragmentActivity findActivity() {
        if (fragment != null) {
            return fragment.getActivity();
        }
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof FragmentActivity ? (FragmentActivity) c : null;
    }

    /**
     * The invisible fragment that asks the system and receives its answer. It removes itself after the
     * answer (or at once when it was recreated without its request).
     */
    public static class RequestFragment extends Fragment {

        PermissionRequest request;
        String[] permissions;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (request != null) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                removeSelf();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            PermissionRequest answered = request;
            request = null;
            removeSelf();
            if (answered != null) {
                answered.deliver();
            }
        }

        private void removeSelf() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
