/*
 * Renders each Knobel seat as a list row showing the player name, placed left for seat 1, right
 * for seat 3 and centred for any other seat number. Each row also has a toggle button that is
 * shown only when the seat has a table. The adapter itself listens to those buttons: a click takes
 * the table stored in the button's tag, toggles ignoring by that table's name through the chat
 * manager, and redraws the list.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.util.List;

public class KnobelChatAdapter extends ArrayAdapter<KnobelController.Seat> implements View.OnClickListener {
    private final static String TAG = KnobelChatAdapter.class.getName();

    private int layoutResId;

    public KnobelChatAdapter(Context context, int layoutResourceId, List<KnobelController.Seat> users) {
        super(context, layoutResourceId, users);
        layoutResId = layoutResourceId;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A position past the item count gets a freshly inflated row with nothing bound to it, and
        // any recycled view is dropped.
        if (position >= getCount()) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        } else {
            KnobelController.Seat seat = getItem(position);
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            }
            // The seat's table goes into the button tag so onClick can recover it; a null table
            // hides the button.
            ImageButton imageButton = view.findViewById(R.id.knobel_chatmessage_ignore_button);
            imageButton.setVisibility(seat.table == null ? View.GONE : View.VISIBLE);
            imageButton.setOnClickListener(this);
            imageButton.setTag(seat.table);
            TextView messageText = view.findViewById(R.id.knobel_chatmessage_text);
            messageText.setText(seat.playerName);
            // The text and the bubble placement below follow the same rule: seat 1 is left, seat 3
            // is right, and any other number, for example 2, is centred.
            messageText.setGravity(seat.seatNumber == 1 ? Gravity.LEFT : seat.seatNumber == 3 ? Gravity.RIGHT : Gravity.CENTER);
            LinearLayout chat = view.findViewById(R.id.knobel_chatmessage_bubble);
            // New params are built from the current ones on every bind, so a recycled row does not
            // keep an alignment rule added for an earlier seat.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(chat.getLayoutParams());
            if (seat.seatNumber == 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (seat.seatNumber == 3) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            chat.setLayoutParams(params);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        PhoenixTable table = (PhoenixTable) v.getTag();
        // A null tag, meaning a seat without a table, does nothing.
        if (table != null) {
            ChatManager.getInstance().toggleIgnore(table.name);
            // The list is redrawn so the rows reflect the changed ignore state.
            notifyDataSetChanged();
        }
    }
}
