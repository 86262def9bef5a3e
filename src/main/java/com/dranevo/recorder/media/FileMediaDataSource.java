/*
 * Serves a local file to the ijk player through random-access reads. The size is taken once when
 * the file is opened, readAt seeks only when the requested position differs from the file pointer,
 * and close releases the file and makes getSize report zero.
 */
package com.dranevo.recorder.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile accessFile;
    private long size;

    public FileMediaDataSource(File file) throws IOException {
        this.accessFile = new RandomAccessFile(file, "r");
        this.size = accessFile.length();
    }

    @Override
    public void close() throws IOException {
        size = 0;
        if(accessFile != null){
            accessFile.close();
            accessFile = null;
        }
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Skipping the seek when the pointer already matches avoids extra work during sequential
        // reads.
        if(accessFile.getFilePointer() != position){
            accessFile.seek(position);
        }
        // A zero-length request returns 0 without touching the file; otherwise read may return -1
        // at end of file.
        if(size == 0){
            return 0;
        }else{
            return accessFile.read(buffer, offset, size);
        }
    }
}
