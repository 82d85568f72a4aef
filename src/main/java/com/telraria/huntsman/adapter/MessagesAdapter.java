/*
 * Binds a list of message models to RecyclerView rows and shows each row expanded or collapsed,
 * depending on whether its id is in a set of expanded ids. A HashMap from id to model is rebuilt
 * from the list by updateMap. Clicks and openMessage use it to find the one row to refresh. A
 * click toggles its row, and opening a row first collapses the others, so these paths leave at
 * most one id expanded. Expand and collapse clicks are sent to an analytics tracker when one is
 * set, and a click that expands is also passed to an optional listener.
 */
package com.telraria.huntsman.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telraria.huntsman.R;
import com.telraria.huntsman.holder.MessageHolder;
import com.telraria.huntsman.holder.SimpleMessageHolder;
import com.telraria.huntsman.model.net.MessageServerModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagesAdapter extends RecyclerView.Adapter<MessageHolder> implements SimpleMessageHolder.OnMessageClickListener {

    protected static final String EVENT_ACTION_MESSAGE_COLLAPSE = "message.collapse";
    protected static final String EVENT_ACTION_MESSAGE_EXPAND = "message.expand";

    /**
     * The list is held by reference, not copied, so after its contents change the caller must call
     * updateMapAndNotifyDataSetChanged to keep the id map in step.
     */
    protected List<MessageServerModel> mModels;
    /**
     * Keyed by message id; if two models share an id, the later one in list order wins.
     */
    protected Map<String, MessageServerModel> mMessageServerModelMap = new HashMap<>();
    /**
     * Ids stay here across rebinds and recycling; onBindViewHolder checks this set to choose
     * between expanding and collapsing.
     */
    protected Set<String> mExpandedMessageIds = new HashSet<>();
    protected OnManualOpenMessageListener mOnManualOpenMessageListener;
    protected Tracker mTracker;

    public MessagesAdapter(List<MessageServerModel> models) {
        mModels = models;
        updateMap();
    }

    /**
     * Every holder reports clicks back to this adapter's onMessageClick.
     */
    @Override
    public MessageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MessageHolder messageHolder = new MessageHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message, viewGroup, false));
        messageHolder.setOnMessageClickListener(this);
        return messageHolder;
    }

    @Override
    public void onBindViewHolder(MessageHolder messageHolder, int position) {
        MessageServerModel messageServerModel = mModels.get(position);
        messageHolder.updateView(messageServerModel);
        // Holders are recycled, so state is set on every bind; without the collapse branch a
        // reused holder could keep another row's expanded look.
        if (mExpandedMessageIds.contains(messageServerModel.getId())) {
            messageHolder.expandView();
        } else {
            messageHolder.collapseView();
        }
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * Toggles a message. Collapsing only removes its id, while expanding first collapses every
     * other row and then fires the manual-open listener.
     */
    @Override
    public void onMessageClick(String messageId) {
        // Set only on the expand path, so the listener never fires when a message is collapsed.
        boolean open = false;
        if (mExpandedMessageIds.contains(messageId)) {
            mExpandedMessageIds.remove(messageId);
            trackMessageEvent("messages", EVENT_ACTION_MESSAGE_COLLAPSE);
        } else {
            // Rows of previously expanded ids are notified before the set is cleared, so they
            // rebind as collapsed.
            closeMessages();
            mExpandedMessageIds.add(messageId);
            open = true;
            trackMessageEvent("messages", EVENT_ACTION_MESSAGE_EXPAND);
        }
        // An id missing from the map has no known position, so the whole list is refreshed instead
        // of one row.
        if (mMessageServerModelMap.containsKey(messageId)) {
            // The position comes from a linear indexOf search of the list for the mapped model.
            notifyItemChanged(mModels.indexOf(mMessageServerModelMap.get(messageId)));
            if (open && mOnManualOpenMessageListener != null) {
                mOnManualOpenMessageListener.onManualOpen(mMessageServerModelMap.get(messageId));
            }
        } else {
            notifyDataSetChanged();
        }
    }

    protected void closeMessages() {
        for (String openMessageId : mExpandedMessageIds) {
            notifyItemChanged(mModels.indexOf(mMessageServerModelMap.get(openMessageId)));
        }
        mExpandedMessageIds.clear();
    }

    /**
     * Call after the list contents change so that id lookups and rows match the list again.
     */
    public void updateMapAndNotifyDataSetChanged() {
        updateMap();
        notifyDataSetChanged();
    }

    protected void updateMap() {
        mMessageServerModelMap.clear();
        for (MessageServerModel message : mModels) {
            mMessageServerModelMap.put(message.getId(), message);
        }
    }

    /**
     * Expands a message from code, with no toggling, tracking or listener call; an id that is
     * already open is re-added after closeMessages and stays open.
     */
    public void openMessage(String messageId) {
        closeMessages();
        mExpandedMessageIds.add(messageId);
        if (mMessageServerModelMap.containsKey(messageId)) {
            notifyItemChanged(mModels.indexOf(mMessageServerModelMap.get(messageId)));
        } else {
            notifyDataSetChanged();
        }
    }

    public void setOnManualOpenMessageListener(OnManualOpenMessageListener onManualOpenMessageListener) {
        mOnManualOpenMessageListener = onManualOpenMessageListener;
    }

    public void setTracker(Tracker tracker) {
        mTracker = tracker;
    }

    /**
     * Sends a category and action event with no label, and does nothing while no tracker has been
     * set.
     */
    protected void trackMessageEvent(String category, String action) {
        if (mTracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action);
            mTracker.send(builder.build());
        }
    }

    public interface OnManualOpenMessageListener {
        public void onManualOpen(MessageServerModel messageServerModel);
    }
}
