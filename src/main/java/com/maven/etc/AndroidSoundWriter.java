/*
 * Creates one new file in the external storage root per instance and appends int, short or byte
 * arrays to it through a DataOutputStream, with no header or framing. The write methods use the
 * stream directly, so they need canWrite() to be true.
 */
package com.maven.etc;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidSoundWriter {
    private File root = null;
    private File file = null;
    private String filePath = "";
    private FileOutputStream outFileStream = null;
    private DataOutputStream dos = null;
    private boolean canWrite = false;

    /**
     * The file name joins the time in milliseconds and callerName, e.g. caller "Mic" at 1000 ms
     * gives Rec_1000Mic.raw. If the root is not writable or opening fails, canWrite stays false
     * and dos stays null.
     */
    public AndroidSoundWriter(String callerName) {
        root = Environment.getExternalStorageDirectory();
        if (root.canWrite()) {
            try {
                filePath = "Rec_" + System.currentTimeMillis() + callerName + ".raw";
                file = new File(root, filePath);
                outFileStream = new FileOutputStream(file);
                dos = new DataOutputStream(outFileStream);
                canWrite = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canWrite() {
        return canWrite;
    }

    public void writeIntData(int[] target) {
        writeIntData(target, target.length);
    }

    /**
     * Each int becomes four big-endian bytes. An IOException on one element is printed and the
     * loop goes on to the next. targetLen must not exceed target.length.
     */
    public void writeIntData(int[] target, int targetLen) {
        for (int i = 0; i < targetLen; i++) {
            try {
                dos.writeInt(target[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeShortData(short[] target) {
        writeShortData(target, target.length);
    }

    /**
     * Each short becomes two big-endian bytes, e.g. 0x1234 is written as 0x12 then 0x34.
     */
    public void writeShortData(short[] target, int targetLen) {
        for (int i = 0; i < targetLen; i++) {
            try {
                dos.writeShort(target[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one byte per element.
     */
    public void writeByteData(byte[] target, int targetLen) {
        for (int i = 0; i < targetLen; i++) {
            try {
                dos.write(target[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
