// Stand-in for Matisse (no registry serves it): the pick request; forResult opens the system picker for the chosen types.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private int themeId;
    private boolean countable;
    private boolean capture;
    private int maxSelectable = 1;
    private ImageEngine imageEngine;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    /** Theme of Matisse's own screen; the system picker used here keeps its own look. */
    public SelectionCreator theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    /** Numbered selection marks on Matisse's own screen; the system picker has none. */
    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    /** A camera entry on Matisse's own screen; the system picker offers its own. */
    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /**
     * Opens the system picker; the result comes back to the activity under requestCode, to be
     * read with Matisse.obtainPathResult.
     */
    public void forResult(int requestCode) {
        String[] mimes = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            mimes[i++] = type.toString();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimes.length == 1 ? mimes[0] : "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
