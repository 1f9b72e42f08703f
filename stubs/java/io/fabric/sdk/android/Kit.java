// Stand-in for Fabric's Kit, written from the app's callers (MyApplication): the type Fabric.Builder.kits takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
