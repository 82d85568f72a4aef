/*
 * Extends the compact message row with a content text view. updateView fills the date, title and
 * logo through the parent and then sets the content. expandView and collapseView only change the
 * content's visibility, not its text.
 */
package com.telraria.huntsman.holder;

import android.view.View;
import android.widget.TextView;

import com.telraria.huntsman.R;
import com.telraria.huntsman.model.net.MessageServerModel;

public class MessageHolder extends SimpleMessageHolder {

    protected TextView mContentTextView;

    public MessageHolder(View rootView) {
        super(rootView);
        mContentTextView = (TextView) rootView.findViewById(R.id.contentTextView);
    }

    @Override
    public void updateView(MessageServerModel model) {
        super.updateView(model);
        mContentTextView.setText(model.getContent());
    }

    public void expandView() {
        mContentTextView.setVisibility(View.VISIBLE);
    }

    public void collapseView() {
        // GONE rather than INVISIBLE, so the collapsed row also gives up the space the content
        // took.
        mContentTextView.setVisibility(View.GONE);
    }
}
