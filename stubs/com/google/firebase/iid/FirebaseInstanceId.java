/* Stand-in for FirebaseInstanceId: getToken (d) gives a random token, the same for the whole process. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return instance;
    }

    public String d() {
        return token;
    }
}
