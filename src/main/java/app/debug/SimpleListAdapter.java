/*
 * Fills each comment-list row from its data map on top of SimpleAdapter's default binding: the
 * first three view ids in to receive the user name, the text and the like count, the avatar
 * drawable is looked up by name, and the row's banner view, if any, is moved into the row's banner
 * box.
 */
package app.debug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.model.CommentItem;
import app.resources.drawable.ResId;

/**
 * The comment list's rows: each item holds its CommentItem ("commentdata"), a random "icon" value
 * that picks one of the 12 avatars, and optionally a banner view ("bannerview") shown under it.
 */
public class SimpleListAdapter extends SimpleAdapter {
    public final List<Map<String, Object>> dataList;
    public final Context context;
    public final int[] to;

    public SimpleListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from,
                             int[] to, String token) {
        super(context, data, resource, from, to);
        this.dataList = data;
        this.context = context;
        this.to = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Map<String, Object> item = dataList.get(position);
        CommentItem comment = (CommentItem) item.get("commentdata");
        ((TextView) row.findViewById(to[0])).setText(comment.username);
        ((TextView) row.findViewById(to[1])).setText(comment.content);
        ((TextView) row.findViewById(to[2])).setText(String.valueOf(comment.zanNum));
        // An icon value of 0.5 gives (int) 6.0 = 6, so the drawable ksdk_personal_touxiang6;
        // values below 1 keep the index within 0..11, and the cast fails if "icon" is not a
        // Double.
        int avatar = (int) (((Double) item.get("icon")) * 12);
        ((ImageView) row.findViewById(ResId.comment_item_icon)).setImageResource(context.getResources()
                .getIdentifier("ksdk_personal_touxiang" + avatar, "drawable", context.getPackageName()));
        ViewGroup bannerBox = row.findViewById(ResId.comment_item_banner);
        // A recycled row may still hold another item's banner, so the box is emptied first.
        bannerBox.removeAllViews();
        View banner = (View) item.get("bannerview");
        if (banner != null) {
            // A view can have only one parent, so a banner still attached to an earlier row is
            // detached first; otherwise addView throws IllegalStateException.
            if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
            bannerBox.addView(banner);
        }
        bannerBox.setVisibility(banner == null ? View.GONE : View.VISIBLE);
        return row;
    }
}
