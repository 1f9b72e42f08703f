// Stand-in for the Crashlytics crash-report kit, written from the app's callers (MyApplication); reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
