/*
 * Exposes a directory listing as a read-only Android cursor, with one row per file plus an
 * optional ".." row for the parent, so list adapters can bind it like a query result. The
 * constructor builds and sorts the rows once. Each getter then reads the row at the cursor's
 * current position, returning flags as 0/1 numbers and names as strings. The static extension
 * checks are used both when rows are built and by other callers.
 */
package com.dranevo.recorder.utils;

import android.database.AbstractCursor;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FileListCursor extends AbstractCursor {
    
    /**
     * getLong and getString switch on these indexes, so reordering columns here needs matching
     * changes there.
     */
    public static final String[] COLUMNS = new String[] {
        "_id",			// 0
        "file_name",	// 1
        "file_path",	// 2
        "is_directory",	// 3
        "is_video",		// 4
        "is_music",		// 5
    };

    /**
     * These sets compare without regard to case, so "MP4" and "mp4" both match.
     */
    private static Set<String> VIDEO_EXTENSIONS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private static Set<String> MUSIC_EXTENSIONS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    static {
        VIDEO_EXTENSIONS.add("flv");
        VIDEO_EXTENSIONS.add("mp4");
        MUSIC_EXTENSIONS.add("mp3");
        MUSIC_EXTENSIONS.add("wav");
    }

    /**
     * Directories sort before files, and names within each group compare ignoring case, so "b.mp3"
     * comes before "C.wav".
     */
    public static Comparator<FileItem> ORDER = new Comparator<FileItem>() {  
        @Override  
        public int compare(FileItem o1, FileItem o2) {  
            if (o1.isDirectory) {
                if (!o2.isDirectory) {
                    return -1;
                }
            }
            else {
                if (o2.isDirectory) {
                    return 1;
                }
            }
            return o1.file.getName().compareToIgnoreCase(o2.file.getName());
        }  
    };
    
    private List<FileItem> items = new ArrayList<FileListCursor.FileItem>();

    FileListCursor(File root, File[] dirs) {
        // add parent
        if (root.getParent() != null) {
            // This row is added before sorting, so it is ordered among the other directories by
            // its name "..", not pinned to the top. Its directory flag is forced to true.
            FileItem item = new FileItem(new File(root, ".."));
            item.isDirectory = true;
            items.add(item);
        }
        
        // With null dirs the cursor holds only the parent row, or no rows at all for a root that
        // has no parent.
        if (dirs != null) {
            for (File dir : dirs) {
                items.add(new FileItem(dir));
            }
            Collections.sort(items, ORDER);
        }
    }

    public static boolean isMusicFile(String fileName) {
    	if (TextUtils.isEmpty(fileName)) {
    		return false;
    	}
    	
    	// The extension is the text after the last dot, so "a.b.mp3" gives "mp3". A name with no
    	// dot returns false, and "track." gives an empty extension, which also returns false.
    	int index = fileName.lastIndexOf('.');
    	if (index < 0) {
    		return false;
    	}
    	
    	String ext = fileName.substring(index + 1);
    	return !TextUtils.isEmpty(ext) && MUSIC_EXTENSIONS.contains(ext);
    }
    
    public static boolean isVideoFile(String fileName) {
    	if (TextUtils.isEmpty(fileName)) {
    		return false;
    	}
    	
    	int index = fileName.lastIndexOf('.');
    	if (index < 0) {
    		return false;
    	}
    	
    	String ext = fileName.substring(index + 1);
    	return !TextUtils.isEmpty(ext) && VIDEO_EXTENSIONS.contains(ext);
    }

    private class FileItem {
        public File file;
        public boolean isDirectory;
        public boolean isVideo;
        public boolean isMusic;
        
        /**
         * The flags are computed once here, so later changes on disk are not reflected in the row.
         */
        public FileItem(File file) {
            this.file = file;
            this.isDirectory = file.isDirectory();
            this.isVideo = isVideoFile(file.getName());
            this.isMusic = isMusicFile(file.getName());
        }
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        switch(column) {
        case 0:
            // The _id is the row's index in the sorted list, not a stable file identifier.
            return getPosition();
        case 3: {
            FileItem item = items.get(getPosition());
            return item.isDirectory ? 1 : 0;
        }
        case 4: {
            FileItem item = items.get(getPosition());
            return item.isVideo ? 1 : 0;
        }
        case 5: {
            FileItem item = items.get(getPosition());
            return item.isMusic? 1 : 0;
        }
        default:
            return 0;
        }
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public String getString(int column) {
        switch(column) {
        case 1:
            FileItem item = items.get(getPosition());
            return item.file.getName();
        case 2: {
            item = items.get(getPosition());
            return item.file.toString();
        }
        default:
            // Numeric and unknown columns return an empty string rather than throwing.
            return "";
        }
    }

    @Override
    public boolean isNull(int column) {
        return items == null;
    }
}
