/*
 * Binds one message row in a RecyclerView. updateView copies the message id, formatted time,
 * organization name and logo URL into the row's views. A click anywhere on the row reports the
 * most recently bound id to the listener. Because the id is replaced on every bind, a recycled row
 * reports the message it currently shows; before the first bind it reports null.
 */
package com.telraria.huntsman.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.huntsman.R;
import com.telraria.huntsman.model.net.MessageServerModel;
import com.telraria.huntsman.util.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SimpleMessageHolder extends RecyclerView.ViewHolder {

    protected OnMessageClickListener mOnMessageClickListener;

    protected ImageView mLogoImageView;
    protected TextView mDateTextView;
    protected TextView mTitleTextView;

    protected String mMessageId;

    /**
     * Shared by every row. It gives 24-hour time, then day, abbreviated month name and four-digit
     * year, in the default locale as it was when the class loaded.
     */
    private static final SimpleDateFormat DISPLAY_FORMAT =
            new SimpleDateFormat("HH:mm dd MMM yyyy", Locale.getDefault());

    public SimpleMessageHolder(View rootView) {
        super(rootView);
        mLogoImageView = (ImageView) rootView.findViewById(R.id.logoImageView);
        mDateTextView = (TextView) rootView.findViewById(R.id.dateTextView);
        mTitleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        // The listener reads mMessageId at click time rather than capturing it here, so a single
        // listener serves every later bind.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(mMessageId);
                }
            }
        });
    }

    public void updateView(MessageServerModel model) {
        this.mMessageId = model.getId();
        mDateTextView.setText(DISPLAY_FORMAT.format(model.getTime()));
        mTitleTextView.setText(model.getOrganization().getName());

        // The logo is fetched by the shared loader rather than inline, so binding does not wait on
        // the network.
        AsyncImageLoader.getInstance().loadSquareImageByFullUrl(mLogoImageView,
                model.getOrganization().getLogo());
    }

    public void setOnMessageClickListener(OnMessageClickListener onMessageClickListener) {
        mOnMessageClickListener = onMessageClickListener;
    }

    public interface OnMessageClickListener {

        void onMessageClick(String messageId);
    }
}
