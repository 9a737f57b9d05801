package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook sharing SDK (a sign-in service): takes activity results, uses none. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
