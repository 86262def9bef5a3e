package me.alnerix.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders of the image editor, and the text tiles and files it makes.
 */
public class ImgStorage {

    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Imaging/";

    /** Picture stickers the user added (compressed PNG copies), newest by name last. */
    public static final String PIC_DIR = ROOT_DIR + "pic/";

    /** Working files of the editor. */
    public static final String WORK_DIR = ROOT_DIR + "work/";

    /**
     * The text in one line, centred on a transparent tile of width x height px (measured from the
     * text when either is not positive).
     */
    public static Drawable createTextDrawable(Context context, int color, String text, int textSize, int width, int height) {
        return new BitmapDrawable(context.getResources(), drawText(color, text, textSize, width, height));
    }

    /**
     * Like createTextDrawable, with one character a line (see toVerticalText).
     */
    public static Drawable createVerticalTextDrawable(Context context, int color, String text, int textSize, int width, int height) {
        return new BitmapDrawable(context.getResources(), drawText(color, toVerticalText(text), textSize, width, height));
    }

    /**
     * One character a line: "录屏" gives "录\n屏".
     */
    public static CharSequence toVerticalText(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.appendCodePoint(codePoint);
            i += Character.charCount(codePoint);
        }
        return builder;
    }

    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Bitmap drawText(int color, CharSequence text, int textSize, int width, int height) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        if (width <= 0) {
            width = Math.max(textWidth, 1);
        }
        StaticLayout layout = new StaticLayout(text, paint, Math.max(textWidth, 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        if (height <= 0) {
            height = Math.max(layout.getHeight(), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate((width - layout.getWidth()) / 2f, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        return bitmap;
    }
}
