// Stand-in for the YouTu SDK kit framework (Tencent's on-device recognition engine; no registry serves
// it): a state of the engine's state machine. The engine is a device, none is here: no state is ever
// loaded.
package com.tencent.youtu.sdkkitframework.pub.framework;

public abstract class YtFSMBaseState {
    public abstract void onPause();

    public abstract void unload();

    public abstract void update(byte[] data, int width, int height, int format);
}
