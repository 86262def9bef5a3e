/*
 * Writes raw PCM to a file behind a 44-byte WAV header, then fills in the header's size fields at
 * the end. RandomAccessFile writes big-endian, so every numeric field is byte-reversed to the
 * little-endian order WAV uses. Calls must come in order: open, write any number of times,
 * finishWrite, then close.
 */
package com.dranevo.recorder.media.audio;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 写入PCM数据并添加WAV文件头
 */
public class WavWriter {
    private String path;
    private RandomAccessFile file;

    private AudioConfig config;

    /**
     * PCM bytes written since open. It is an int, so it wraps once more than Integer.MAX_VALUE
     * bytes are written.
     */
    private int dataLength = 0;

    public WavWriter(String path, AudioConfig config) {
        this.path = path;
        this.config = config;
    }

    public void finishWrite() throws IOException {
        Log.i("WavProcessor", "====>>> finishWrite !!!!!!!!!! ");
        file.seek(4);
        // The RIFF size is the whole file minus the 8-byte id and size field. Example: 32000 data
        // bytes give 32000 + 44 - 8 = 32036.
        file.writeInt(Integer.reverseBytes(dataLength + 44 - 8));

        file.seek(40); // 写入总数据大小
        // Patches the placeholder that open wrote last, at byte 40.
        file.writeInt(Integer.reverseBytes(dataLength));
    }

    public void open() throws IOException {
        Log.i("WavProcessor", "====>>> init()~!!!!!!!!!!!");
        dataLength = 0;
        try {
            file = new RandomAccessFile(path, "rw");
        } catch (FileNotFoundException e) {
            // 若目录不存在 创建文件夹
            new File(path).getParentFile().mkdirs();
            file = new RandomAccessFile(path, "rw");
        }
        // Truncating stops leftover bytes from an older, longer file from trailing the new data.
        file.setLength(0);

        file.writeBytes("RIFF"); // 00~03字节：结果为字符串“RIFF”
        file.writeInt(0);// 04~07字节：表示文件的长度，这个值要在所有声音数据都填充进去之后才能计算出来，因此将在后面给出长度值
        file.writeBytes("WAVE");
        file.writeBytes("fmt ");
        file.writeInt(Integer.reverseBytes(16)); // 固定为16
        // Format tag 1 marks uncompressed PCM.
        file.writeShort(Short.reverseBytes(Short.parseShort("1"))); // 固定为1
        file.writeShort(Short.reverseBytes((short) config.getChannels()));
        file.writeInt(Integer.reverseBytes(config.getSampleRate()));

        // bytesPerSec
        file.writeInt(Integer.reverseBytes(config.getSampleRate()
                * config.getChannels()
                * config.getBitsPerSample() / 8
        ));

        // blockAlign
        file.writeShort(Short.reverseBytes((short) (config.getChannels()
                * config.getBitsPerSample() / 8))
        );

        file.writeShort(Short.reverseBytes((short) config.getBitsPerSample()));
        file.writeBytes("data");
        file.writeInt(0);
    }

    public void close() {
        Log.i("WavProcessor", "====>>> release !!!!!!!!!! ");
        try {
            if (file != null) {
                file.close();
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write(final byte[] source, int size) throws IOException {
        Log.i("WavProcessor", "====>>> write filePath = " + path + ", size = " + size);
        // Sizes of zero or less write nothing and leave dataLength unchanged.
        if (size > 0) {
            file.write(source, 0, size);
            dataLength += size;
        }
    }
}
