// Stand-in for the crash-hunter SDK's file attached to a crash report (com.netease.androidcrashhandler.other),
// which no registry serves.
package com.netease.androidcrashhandler.other;

public class NTAssociatedFile {
    public final String path;
    public final String content;
    public final String name;

    public NTAssociatedFile(String path, String content, String name) {
        this.path = path;
        this.content = content;
        this.name = name;
    }
}
