/*
 * An empty service whose onBind returns null.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's instance-id service, which needs a Firebase project to hand out tokens.
 * It binds to nothing and is never told of a new token.
 */
public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
