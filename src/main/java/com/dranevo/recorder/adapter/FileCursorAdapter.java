/*
 * Shows the rows of a cursor as list items with an icon and a title, and lets callers read a row's
 * id and path by list position. getCursorAt moves the adapter's one cursor to a position, and
 * getPathAt and getItemId then read columns from it, so those calls also change where the cursor
 * points. newView inflates a row and stores its views in a ViewHolder tag, which bindView reads
 * back to set the icon and the title from column 1.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevo.recorder.R;

public class FileCursorAdapter extends CursorAdapter {
    private LayoutInflater inflater;

    public FileCursorAdapter(Context context) {
        super(context, null, 0);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns null when the cursor is empty or the position is at or past its count; for example,
     * position 5 in a 5-row cursor gives null.
     */
    Cursor getCursorAt(int position) {
        Cursor cursor = getCursor();
        if (cursor.getCount() == 0 || position >= cursor.getCount()) {
            return null;
        }
        cursor.moveToPosition(position);
        return cursor;
    }

    public String getPathAt(int position) {
        Cursor cursor = getCursorAt(position);
        if (cursor == null)
            return "";
        // Column 2 holds the path, and an out-of-range position gives an empty string rather than
        // null.
        return cursor.getString(2);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The flags are checked in order, so a row with both column 3 and column 4 set gets the
        // first icon; the last icon is used only when all three columns are zero.
        if (cursor.getInt(3) != 0) {
            holder.icon.setImageResource(2131231031);
        } else if (cursor.getInt(4) != 0) {
            holder.icon.setImageResource(2131231033);
        } else if (cursor.getInt(5) != 0) {
            holder.icon.setImageResource(2131231032);
        } else {
            holder.icon.setImageResource(2131231030);
        }
        holder.title.setText(cursor.getString(1));
    }

    @Override
    public long getItemId(int i) {
        Cursor cursor = getCursorAt(i);
        if (cursor == null)
            return 0;
        // Column 0 is the row id, and out-of-range positions report 0.
        return cursor.getLong(0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(2131493035, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.icon = view.findViewById(R.id.icon);
        holder.title = view.findViewById(2131296862);
        view.setTag(holder);
        return view;
    }

    final class ViewHolder {
        public ImageView icon;
        public TextView title;
    }
}
