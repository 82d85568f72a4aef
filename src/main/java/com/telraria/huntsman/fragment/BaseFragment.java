/*
 * Abstract fragment that fixes the setup order for subclasses. onCreateView registers with the
 * default EventBus, starts the RoboSpice manager and inflates getLayoutResourceId. onViewCreated
 * then calls mapViews, and onActivityCreated calls initActions, so views are mapped before actions
 * are wired. onDestroyView reverses the setup by clearing the navigation handler, unregistering
 * from EventBus and stopping the spice manager. It also defines the navigation contract the host
 * implements and provides keyboard and analytics helpers.
 */
package com.telraria.huntsman.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telraria.huntsman.HuntsmanApplication;
import com.telraria.huntsman.R;
import com.telraria.huntsman.event.EventBusReceiver;
import com.telraria.huntsman.service.rest.HuntsmanRetrofitSpiceService;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected NavigationHandler mNavigationHandler;
    /**
     * Each fragment owns one manager, started in onCreateView and stopped in onDestroyView;
     * requests through it need that window.
     */
    protected SpiceManager mSpiceManager = new SpiceManager(HuntsmanRetrofitSpiceService.class);
    protected Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so the fragment gets bus events only while its
        // view exists.
        EventBus.getDefault().register(this);
        mSpiceManager.start(getActivity());
        View view = null;
        // If inflation throws, the host activity is finished and null is returned as the view.
        try {
            view = inflater.inflate(getLayoutResourceId(), container, false);
        } catch (Exception e) {
            getActivity().finish();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActions();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void mapViews(View view);

    protected abstract void initActions();

    /**
     * Stores the toolbar even when null. A non-null toolbar has its existing menu items cleared
     * and gets the primary background, and subclasses add their own menu afterwards.
     */
    public void initToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        if (toolbar != null) {
            toolbar.getMenu().clear();
            mToolbar.setBackgroundResource(R.color.primary);
        }
    }

    /**
     * Needs setNavigationHandler to have been called, and must run before onDestroyView nulls the
     * handler.
     */
    public void onClose() {
        mNavigationHandler.closeFragment(this);
    }

    public void onResumeFromBackStack() {

    }

    public void setNavigationHandler(NavigationHandler navigationHandler) {
        mNavigationHandler = navigationHandler;
    }

    /**
     * Needs an attached activity and a created view, because it uses the view's window token.
     */
    protected void hideKeyBoard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        mNavigationHandler = null;
        EventBus.getDefault().unregister(this);
        mSpiceManager.shouldStop();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * EventBus registration requires at least one onEvent method. This catch-all on Object
     * provides one for every subclass and receives every posted event on the main thread.
     */
    @EventBusReceiver
    public void onEventMainThread(Object anyEvent) {

    }

    /**
     * Implemented by the host to open, close and replace fragments and activities on behalf of a
     * fragment.
     */
    public interface NavigationHandler {

        void closeFragment(BaseFragment fragment);

        void closeNavigationDrawer();

        void openRootFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments);

        void openRootFragmentWithoutAnimation(Class<? extends BaseFragment> fragmentClass, Bundle arguments);

        void openFragment(Class<? extends BaseFragment> fragmentClass, boolean addToBackStack, Bundle arguments);

        void openFragmentWithoutAnimation(Class<? extends BaseFragment> fragmentClass, boolean addToBackStack, Bundle arguments);

        void openActivity(Intent intent, boolean saveCurrentActivity);
    }

    /**
     * Casts the application to HuntsmanApplication, so the fragment must be attached to an
     * activity of that application.
     */
    protected Tracker getTracker() {
        return ((HuntsmanApplication) getActivity().getApplication()).getDefaultTracker();
    }

    /**
     * A null label leaves the label unset on the event.
     */
    protected void trackSimpleEvent(String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);
        if (label != null) {
            builder.setLabel(label);
        }
        getTracker().send(builder.build());
    }
}
