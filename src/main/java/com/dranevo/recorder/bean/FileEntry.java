/*
 * Holds one listed file's name, path, duration and checked flag in public mutable fields, and is
 * serializable with that state.
 */
package com.dranevo.recorder.bean;

import java.io.Serializable;

public class FileEntry implements Serializable {

    public String name;
    public String path;
    public boolean checked;
    public long duration;

    public FileEntry(boolean checked, String name, String path, long duration) {
        this.checked = checked;
        this.name = name;
        this.path = path;
        this.duration = duration;
    }
}
