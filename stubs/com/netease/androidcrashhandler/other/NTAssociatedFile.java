// Stand-in for the crash-hunter SDK (com.netease.androidcrashhandler), which no registry serves.
// Called members only: a file to attach to a crash report, given by path or by its content.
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
