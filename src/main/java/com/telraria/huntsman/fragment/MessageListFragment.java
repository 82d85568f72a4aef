/*
 * Shows the server's messages in a RecyclerView, newest first, loads them through a RoboSpice
 * request and scrolls to and opens a given message on request. requestUpdate is the one entry
 * point for loading: setup, pull-to-refresh and event-bus events all call it, and the mLoadData
 * flag makes it ignore calls while a request is pending, including their message id. On success
 * the listener refills the shared mMessages list in place, sorts it, refreshes the adapter and
 * opens the requested message. Scroll direction slides a scroll-to-top button in or out, and the
 * app bar's visible fraction drives the about icon and gates pull-to-refresh.
 */
package com.telraria.huntsman.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.telraria.huntsman.ConfirmCodeActivity;
import com.telraria.huntsman.R;
import com.telraria.huntsman.adapter.MessagesAdapter;
import com.telraria.huntsman.event.EventBusReceiver;
import com.telraria.huntsman.event.MessageReceiveEvent;
import com.telraria.huntsman.event.OpenMessageEvent;
import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.model.net.MessageListServerModel;
import com.telraria.huntsman.model.net.MessageServerModel;
import com.telraria.huntsman.model.net.ResponseServerModel;
import com.telraria.huntsman.service.request.GetMessagesRequest;
import com.telraria.huntsman.view.ControllableAppBarLayout;
import com.telraria.huntsman.view.CustomItemAnimator;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;

public class MessageListFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, PtrHandler, MessagesAdapter.OnManualOpenMessageListener {
    public static final String ARG_MESSAGE_ID = "messageId";

    public static final String EVENT_CATEGORY = "messages";
    protected static final String EVENT_ACTION_ABOUT = "about";
    protected static final String EVENT_ACTION_REFRESH = "refresh";

    /**
     * Duration in milliseconds of the scroll-to-top button's slide in and out.
     */
    private static final long ANIMATION_DURATION = 50L;
    // load messages
    protected boolean mLoadData = false;
    // UI
    protected RecyclerView mRecyclerView;
    protected MessagesAdapter mMessagesAdapter;
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * The same list instance is handed to the adapter; it is cleared and refilled rather than
     * replaced so the adapter keeps seeing the current data.
     */
    protected List<MessageServerModel> mMessages;
    protected ImageView mScrollUpImageView;
    protected ImageView mAboutImageView;
    protected ControllableAppBarLayout mControllableAppBarLayout;
    protected PtrFrameLayout mSwipeRefreshLayout;
    /**
     * Last visible fraction reported by the app bar; refresh is allowed only at exactly 1.0.
     */
    protected float mToolbarVisibilityPart = 1.0f;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected void mapViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mScrollUpImageView = (ImageView) view.findViewById(R.id.scrollUpImageView);
        mAboutImageView = (ImageView) view.findViewById(R.id.aboutImageView);
        mControllableAppBarLayout = (ControllableAppBarLayout) view.findViewById(R.id.screenNameLayout);
        mSwipeRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.swipeToRefresh);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    @Override
    protected void initActions() {
        mToolbar.inflateMenu(R.menu.menu_main);
        mToolbar.setOnMenuItemClickListener(this);

        mMessages = new ArrayList<>();
        mMessagesAdapter = new MessagesAdapter(mMessages);
        mMessagesAdapter.setTracker(getTracker());
        mMessagesAdapter.setOnManualOpenMessageListener(this);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mMessagesAdapter);
        mRecyclerView.setNestedScrollingEnabled(true);

        // Shows or hides the scroll-to-top button on each change of scroll direction.
        mRecyclerView.addOnScrollListener(new ScrollDirectionListener());

        mRecyclerView.setItemAnimator(new CustomItemAnimator());

        View pullToRefreshHeader = LayoutInflater.from(getActivity()).inflate(R.layout.element_pull_indicator, mSwipeRefreshLayout, false);
        // The header view shows the pull indicator, CustomSwipeHeaderHandler animates it, and this
        // fragment decides via checkCanDoRefresh when a pull may start.
        mSwipeRefreshLayout.setHeaderView(pullToRefreshHeader);
        mSwipeRefreshLayout.addPtrUIHandler(new CustomSwipeHeaderHandler(pullToRefreshHeader));
        mSwipeRefreshLayout.setPtrHandler(this);
        mScrollUpImageView.setOnClickListener(this);
        mAboutImageView.setOnClickListener(this);

        mControllableAppBarLayout.setOnViewVisiblePartChangeListener(new ControllableAppBarLayout.ControllableBehavior.OnViewVisiblePartChangeListener() {
            @Override
            public void onVisiblePartChange(float visibilityPart) {
                // The about icon is hidden at full visibility and fades in as the bar shrinks,
                // e.g. a fraction of 0.25 gives alpha 0.75.
                mAboutImageView.setVisibility(visibilityPart == 1.0f ? View.GONE : View.VISIBLE);
                mAboutImageView.setAlpha(1.0f - visibilityPart);
                mToolbarVisibilityPart = visibilityPart;
            }
        });

        String messageId = null;
        // An optional message id from the arguments is opened once the first load completes.
        if (getArguments() != null && getArguments().containsKey(ARG_MESSAGE_ID)) {
            messageId = getArguments().getString(ARG_MESSAGE_ID);
        }
        requestUpdate(messageId);
    }


    /**
     * The flag is reset by both listener callbacks; a call made while a request is pending is
     * dropped together with its message id.
     */
    protected synchronized void requestUpdate(String messageId) {
        if (!mLoadData) {
            mLoadData = true;
            mSpiceManager.execute(new GetMessagesRequest(), new GetMessagesRequestListener(messageId));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_ABOUT, null);
                mNavigationHandler.openFragment(AboutFragment.class, true, null);
                break;
        }

        return false;
    }

    @EventBusReceiver
    public void onEventMainThread(MessageReceiveEvent event) {
        // A newly received message is not in the list yet, so the list is reloaded and that
        // message opened afterwards.
        requestUpdate(event.getShortInformationModel().getId());
    }

    @EventBusReceiver
    public void onEventMainThread(OpenMessageEvent event) {
        // A message already in the list is opened directly; otherwise it is opened after a reload.
        if (getMessagePositionById(mMessages, event.getMessageId()) == -1) {
            requestUpdate(event.getMessageId());
        } else {
            doOpenMessage(event.getMessageId());
        }
    }

    /**
     * A null id or an id not in the list does nothing.
     */
    protected void doOpenMessage(String messageId) {
        if (messageId != null) {
            int messagePosition = getMessagePositionById(mMessages, messageId);
            if (messagePosition != -1) {
                // Collapses the app bar before scrolling so the opened message has more room.
                mControllableAppBarLayout.collapseToolbar(true);
                mMessagesAdapter.openMessage(messageId);

                mLinearLayoutManager.smoothScrollToPosition(mRecyclerView, null, messagePosition);
            }
        }
    }

    @Override
    public void onManualOpen(MessageServerModel message) {
        mLinearLayoutManager.smoothScrollToPosition(mRecyclerView, null, mMessages.indexOf(message));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutImageView:
                trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_ABOUT, null);
                mNavigationHandler.openFragment(AboutFragment.class, true, null);
                break;
            case R.id.scrollUpImageView:
                // Expands the app bar as well as scrolling, so the list ends fully at the top.
                mControllableAppBarLayout.expandToolbar();
                mLinearLayoutManager.smoothScrollToPosition(mRecyclerView, null, 0);
                break;
        }
    }

    /**
     * Linear search returning the first matching index, or -1; each message id must be non-null
     * because equals is called on it.
     */
    protected int getMessagePositionById(List<MessageServerModel> messages, String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            MessageServerModel message = messages.get(i);
            if (message.getId().equals(messageId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // The content view is the RecyclerView that the PtrFrameLayout wraps.
        RecyclerView recyclerView = (RecyclerView) content;
        boolean result = false;
        if (recyclerView.getChildCount() != 0) {
            View firstChild = recyclerView.getChildAt(0);
            int firstChildPosition = recyclerView.getChildAdapterPosition(firstChild);

            // A pull starts only when adapter item 0 is the first child, its top sits exactly at
            // the top padding, and the app bar is fully shown; a list scrolled by even one pixel
            // has a top above the padding and is refused.
            if (firstChildPosition == 0 && firstChild.getTop() == recyclerView.getPaddingTop() && mToolbarVisibilityPart == 1.0f) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_REFRESH, null);
        // A null id reloads without opening any message.
        requestUpdate(null);
    }
    //======================================================================
    //                    Classes and interfaces
    //======================================================================

    private class ScrollDirectionListener extends RecyclerView.OnScrollListener {
        private static final int DIRECTION_UP = -1;
        private static final int DIRECTION_DOWN = 1;

        /**
         * Starts as up, so the first upward scroll does nothing and the first downward scroll
         * shows the button.
         */
        private int mCurrentDirection = DIRECTION_UP;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A zero dy means no vertical movement, so the direction is left as it was.
            if (dy == 0) {
                return;
            }

            int newDirection = dy > 0 ? DIRECTION_DOWN : DIRECTION_UP;
            // Only a change of direction animates, so continuous scrolling does not restart the
            // slide.
            if (newDirection != mCurrentDirection) {
                mCurrentDirection = newDirection;

                switch (mCurrentDirection) {
                    case DIRECTION_UP:
                        onUp();
                        break;
                    case DIRECTION_DOWN:
                        onDown();
                        break;
                }
            }
        }

        protected void onUp() {
            // Slides the button down by its own height; the listener sets it to GONE once the
            // slide ends.
            Animation fadeOutScrollUpAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, mScrollUpImageView.getMeasuredHeight());
            fadeOutScrollUpAnimation.setDuration(ANIMATION_DURATION);
            fadeOutScrollUpAnimation.setAnimationListener(new SimpleEndAnimationListener(mScrollUpImageView, View.GONE));
            mScrollUpImageView.startAnimation(fadeOutScrollUpAnimation);
        }

        protected void onDown() {
            // The button is made visible first so the slide up from below can be seen.
            mScrollUpImageView.setVisibility(View.VISIBLE);
            Animation fadeInScrollUpAnimation = new TranslateAnimation(0.0f, 0.0f, mScrollUpImageView.getMeasuredHeight(), 0.0f);
            fadeInScrollUpAnimation.setDuration(ANIMATION_DURATION);
            mScrollUpImageView.startAnimation(fadeInScrollUpAnimation);
        }
    }

    private class SimpleEndAnimationListener implements Animation.AnimationListener {

        private View mAnimatedView;
        private int mEndAnimationVisibility;

        public SimpleEndAnimationListener(View animatedView, int endAnimationVisibility) {
            mAnimatedView = animatedView;
            mEndAnimationVisibility = endAnimationVisibility;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Applies the final visibility only after the animation, so the view stays visible
            // while it moves.
            mAnimatedView.setVisibility(mEndAnimationVisibility);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    //======================================================================
    //                   Request, sorting and Listener class
    //======================================================================

    private class MessagesComparator implements Comparator<MessageServerModel> {

        @Override
        public int compare(MessageServerModel lhs, MessageServerModel rhs) {
            // Comparing rhs to lhs reverses the natural order, giving newest time first.
            return rhs.getTime().compareTo(lhs.getTime());
        }
    }

    private class GetMessagesRequestListener implements RequestListener<ResponseServerModel<MessageListServerModel>> {
        private String mMessageId;

        public GetMessagesRequestListener(String messageId) {
            mMessageId = messageId;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Both callbacks reset the flag and stop the refresh indicator so a later request can
            // run.
            mLoadData = false;
            mSwipeRefreshLayout.refreshComplete();
            if (spiceException.getCause() instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) spiceException.getCause();

                // Only an HTTP 401 wrapped in a RetrofitError ends the session and opens the
                // confirm-code screen; other failures just stop loading.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 401) {
                    Settings.getInstance().exit();
                    mNavigationHandler.openActivity(new Intent(getActivity(), ConfirmCodeActivity.class), false);
                }
            }
        }

        @Override
        public void onRequestSuccess(ResponseServerModel<MessageListServerModel> response) {
            mLoadData = false;
            mSwipeRefreshLayout.refreshComplete();
            // Clearing and refilling keeps the adapter's list instance.
            mMessages.clear();
            mMessages.addAll(response.getPayload().getMessages());
            Collections.sort(mMessages, new MessagesComparator());
            mMessagesAdapter.updateMapAndNotifyDataSetChanged();

            // Runs after the data is in place so the message's position can be found.
            doOpenMessage(mMessageId);
        }
    }

    private class CustomSwipeHeaderHandler implements PtrUIHandler {
        private View mPullToRefreshHeader;
        private ImageView mPullToRefreshImageView;
        private Animation mPullToRefreshAnimation;

        public CustomSwipeHeaderHandler(View pullToRefreshHeader) {
            mPullToRefreshHeader = pullToRefreshHeader;
            mPullToRefreshImageView = (ImageView) pullToRefreshHeader.findViewById(R.id.pullToRefreshImageView);
            mPullToRefreshAnimation = AnimationUtils.loadAnimation(pullToRefreshHeader.getContext(), R.anim.pull_to_refresh_animation);
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            // Stops the spinning indicator once the header returns to rest.
            mPullToRefreshImageView.clearAnimation();
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {

        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            mPullToRefreshImageView.startAnimation(mPullToRefreshAnimation);
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {

        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            // The pull fraction from the indicator drives the icon's alpha, so it fades in as the
            // user pulls.
            mPullToRefreshImageView.setAlpha(ptrIndicator.getCurrentPercent());
        }
    }
}
