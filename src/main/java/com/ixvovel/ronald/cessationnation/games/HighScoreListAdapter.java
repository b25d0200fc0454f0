/*
 * Feeds a high-score list view from an in-memory list of entries that callers fill with addItem
 * and empty with removeAllItems. Both calls notify the view, so it redraws. getView reuses or
 * inflates a row and fills in the rank, name and score. It then colours the row by comparing the
 * entry's player id with the ids held by UserInfoManager.
 */
package com.ixvovel.ronald.cessationnation.games;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.UserInfoManager;

import java.util.ArrayList;

public class HighScoreListAdapter extends BaseAdapter {
    /**
     * Rows are shown in the order they were added and nothing here sorts them, so callers must add
     * entries in ranked order.
     */
    private ArrayList<HighScoreItem> cache = new ArrayList<HighScoreItem>();

    private LayoutInflater inflater = null;
    private Context context = null;

    private UserInfoManager userInfoManager;

    @SuppressWarnings("deprecation")
    public HighScoreListAdapter(Context ctx) {
        super();

        context = ctx;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userInfoManager = new UserInfoManager(context);
    }

    @Override
    public int getCount() {
        return cache.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty. An out-of-range position on a non-empty list
        // still throws from ArrayList.get.
        return (cache.size() > 0 ? cache.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // HighScoreItem does not override hashCode, so each entry's id comes from Object.hashCode.
        return (cache.size() > 0 ? cache.get(position).hashCode() : -1);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so entries are display-only and cannot be selected or clicked.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing false leaves attaching the new row to the list itself.
            convertView = inflater.inflate(R.layout.high_score_item, parent, false);
        }

        HighScoreItem hsi = cache.get(position);

        String playerId = hsi.playerId;

        TextView txtPosition = (TextView) convertView.findViewById(R.id.highScorePosition);
        // Rank is one-based: position 0 shows "1".
        txtPosition.setText(Integer.toString(position+1));

        TextView txtName = (TextView) convertView.findViewById(R.id.highScoreName);
        txtName.setText(hsi.playerName);

        TextView txtScore = (TextView) convertView.findViewById(R.id.highScoreScore);
        txtScore.setText(hsi.score);

        // Both ids are read again for every row that is drawn.
        String userId = userInfoManager.getUserId();
        String facebookId = userInfoManager.getFacebookPlayerId();

        // The current player's own entries are shown in white, all others in blue
        if (userId.equals(playerId) || facebookId.equals(playerId)) {
            txtPosition.setTextColor(Color.WHITE);
            txtName.setTextColor(Color.WHITE);
            txtScore.setTextColor(Color.WHITE);
        }
        else {
            txtPosition.setTextColor(Color.parseColor("#2ba2e7"));
            txtName.setTextColor(Color.parseColor("#2ba2e7"));
            txtScore.setTextColor(Color.parseColor("#2ba2e7"));
        }

        return convertView;
    }

    public void addItem(HighScoreItem item) {
        cache.add(item);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        cache.clear();
        notifyDataSetChanged();
    }
}
