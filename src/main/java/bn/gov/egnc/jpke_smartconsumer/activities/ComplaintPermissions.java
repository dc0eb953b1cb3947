/*
 * Checks, requests and reports the read-storage and camera permissions for ComplaintActivity,
 * sending every outcome back through that activity's callbacks. requestPermissions either reports
 * a grant at once, asks the activity to show a rationale whose listener makes the request later,
 * or asks the system straight away. The system's answer comes back only when the activity passes
 * it to onRequestPermissionsResult. Both request sites use request code 0, which is the only code
 * that method handles.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ComplaintPermissions {

    /**
     * Both permissions are checked and requested together, so the grant callback runs only when
     * the two are held.
     */
    private static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    static void requestPermissions(ComplaintActivity activity) {
        boolean hasPermissions = PermissionUtils.hasSelfPermissions(activity, permissions);
        if (hasPermissions) {
            activity.onPermissionsGranted();
        } else {
            // If the rationale is to be shown, the activity shows it first, and the request is made
            // only from the listener. Otherwise the request is made now.
            boolean shouldShowRationale = PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions);
            if (shouldShowRationale) {
                activity.showPermissionRationale(new PermissionRequestListener(activity));
            } else {
                // Request code 0 must match the case in onRequestPermissionsResult, or the answer
                // is ignored.
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
        }
    }

    static void onRequestPermissionsResult(ComplaintActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Not granted: the rationale check decides between the denied callback and the
                // never-ask-again callback.
                if (activity.getApplicationInfo().targetSdkVersion >= 23 || PermissionUtils.hasSelfPermissions(activity, permissions)) {
                    boolean permissionGranted = PermissionUtils.verifyPermissions(grantResults);
                    if (permissionGranted) {
                        activity.onPermissionsGranted();
                    } else {
                        boolean shouldShowRationale = PermissionUtils.shouldShowRequestPermissionRationale(activity,
                                permissions);
                        if (shouldShowRationale) {
                            activity.onPermissionsDenied();

                        } else {
                            activity.onPermissionsNeverAskAgain();
                        }
                    }
                } else {
                    activity.onPermissionsDenied();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Holds the activity only weakly, so a rationale that is still pending does not keep a closed
     * activity in memory.
     */
    private static final class PermissionRequestListener implements PermissionRequest {

        private final WeakReference<ComplaintActivity> activityRef;

        private PermissionRequestListener(ComplaintActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            ComplaintActivity activity = activityRef.get();
            // The activity may have been collected while the rationale was on screen; in that case
            // nothing is requested.
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, permissions, 0);

        }

        @Override
        public void cancel() {
        }
    }
}
