// Stand-in for Firebase Auth's FirebaseAuth: signs in locally from a credential and tells listeners on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || (credential.idToken == null && credential.accessToken == null)) {
            return Tasks.forException(new IllegalArgumentException("Must specify an idToken or an accessToken."));
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        final FirebaseUser user;
        if (account != null && account.getIdToken() != null && account.getIdToken().equals(credential.idToken)) {
            user = new FirebaseUser(account.getId(), account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
        } else {
            // Without a matching Google account, the uid is a name-based UUID of the token and
            // there is no name, email or photo, while Firebase gets the user from its servers.
            String seed = credential.idToken != null ? credential.idToken : credential.accessToken;
            user = new FirebaseUser(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString(), null, null, null);
        }
        currentUser = user;
        tell(snapshot());
        // The task is already complete when it is returned, while Firebase's task completes only
        // after a server round trip.
        return Tasks.forResult((AuthResult) () -> user);
    }

    public void signOut() {
        currentUser = null;
        tell(snapshot());
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        List<AuthStateListener> one = new ArrayList<>();
        one.add(listener);
        tell(one);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<AuthStateListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private void tell(final List<AuthStateListener> targets) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AuthStateListener l : targets) {
                boolean registered;
                synchronized (listeners) {
                    registered = listeners.contains(l);
                }
                if (registered) {
                    l.onAuthStateChanged(this);
                }
            }
        });
    }
}
