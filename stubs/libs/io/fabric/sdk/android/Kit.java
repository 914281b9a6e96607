// Stand-in for Fabric's Kit: the type of the tools Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
