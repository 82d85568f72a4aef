/*
 * Runs a stack of BaseFragment screens in one container: each new fragment is added on top, and
 * the one beneath is hidden rather than replaced. onCreate inflates the layout and maps the
 * toolbar and container. It then opens the subclass's default fragment, or after recreation
 * reconnects the restored fragments. Fragments navigate through the NavigationHandler callbacks. A
 * back press goes to the top fragment's onClose, while closeFragment shows the fragment below
 * again and pops. Each back-stack entry name is also the fragment's tag, so a fragment is found by
 * its stack position.
 */
package com.telraria.huntsman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.telraria.huntsman.fragment.BaseFragment;

public abstract class BaseFragmentNavigatorActivity extends BaseActivity implements BaseFragment.NavigationHandler {

    /**
     * Holds the concrete subclass's simple name, so log lines name the actual activity.
     */
    protected String TAG = this.getClass().getSimpleName();

    protected Toolbar mToolbar;
    protected ViewGroup mContentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before mapViews, whose findViewById lookups need the inflated container and
        // toolbar.
        setContentView(getContentViewId());

        mapViews();
        initActions();
        // After recreation the FragmentManager has already restored the fragments and the back
        // stack, so opening the default fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            openDefaultFragment();
        } else {
            restoreFragments();
        }
    }

    protected int getContentViewId() {
        return R.layout.activity_template;
    }

    protected void mapViews() {
        mContentContainer = (ViewGroup) findViewById(R.id.container);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    protected void initActions() {
        // The back arrow appears only when a fragment lies below the top one; the root alone gives
        // a count of 1, so the arrow is hidden.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            showNavigationIcon();
        } else {
            hideNavigationIcon();
        }
    }

    protected abstract void openDefaultFragment();

    protected void showNavigationIcon() {
        mToolbar.setNavigationIcon(R.drawable.ic_action_back_thin);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void hideNavigationIcon() {
        mToolbar.setNavigationIcon(null);
        mToolbar.setNavigationOnClickListener(null);
    }

    /**
     * Restored fragments are new objects, so each BaseFragment needs this activity as its handler
     * and the toolbar set up again.
     */
    protected void restoreFragments() {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.setNavigationHandler(this);
                baseFragment.initToolbar(mToolbar);
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        // The bound count - 1 skips the top entry; with 3 entries, indexes 0 and 1 are hidden, so
        // only the top fragment shows in the shared container.
        for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            ft.hide(fm.findFragmentByTag(entry.getName()));
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void openFragment(Class<? extends BaseFragment> fragmentClass, boolean addToBackStack, Bundle args) {
        doOpenFragment(fragmentClass,addToBackStack, args, true);
    }

    @Override
    public void openFragmentWithoutAnimation(Class<? extends BaseFragment> fragmentClass, boolean addToBackStack, Bundle args) {
        doOpenFragment(fragmentClass, addToBackStack, args, false);
    }

    @Override
    public void closeNavigationDrawer() {

    }

    protected void doOpenFragment(final Class<? extends BaseFragment> fragmentClass, boolean addToBackStack, Bundle args, boolean animated) {
        try {
            // The count is read before the new fragment is added, so a count of 1 or more means it
            // will cover another fragment.
            if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                showNavigationIcon();
            }
            // Needs a public no-arg constructor; any failure here or below is only logged, and
            // nothing opens.
            BaseFragment fragment = fragmentClass.newInstance();
            fragment.setHasOptionsMenu(true);
            fragment.setArguments(args);
            fragment.setNavigationHandler(this);
            fragment.initToolbar(mToolbar);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animated) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            }
            // The same tag names the back-stack entry, which is what the lookups by stack position
            // rely on.
            String tag = getTag(fragment);
            transaction.add(R.id.container, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commitAllowingStateLoss();
            // hide the previous fragment once the transition animation has finished
            hideLastFragment(animated ? getResources().getInteger(R.integer.fragment_animation_duration) * 2 : 0);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * popBackStack is asynchronous, so doOpenFragment still sees the old entries and may show the
     * arrow; hiding it afterwards leaves the new root, the only remaining entry, without one.
     */
    @Override
    public void openRootFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        clearBackStack();
        openFragment(fragmentClass, true, args);
        hideNavigationIcon();
    }

    @Override
    public void openRootFragmentWithoutAnimation(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        clearBackStack();
        openFragmentWithoutAnimation(fragmentClass, true, args);
        hideNavigationIcon();
    }

    /**
     * The pops are queued rather than run at once, so the count stays the same while the loop asks
     * for every entry.
     */
    protected void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            int backStackId = fm.getBackStackEntryAt(i).getId();
            fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Runs before the pop, so the fragment below is refreshed and shown first; then
     * AppCompatActivity's onBackPressed pops the top entry, because this class's override would
     * only call onClose again.
     */
    @Override
    public void closeFragment(BaseFragment closedFragment) {
        updateFromBackPressed();
        super.onBackPressed();
    }

    @Override
    public void openActivity(Intent intent, boolean saveCurrentActivity) {
        startActivity(intent);
        if (!saveCurrentActivity) {
            finish();
        }
    }

    /**
     * Class name plus hash code, so several fragments of one class can share the stack under
     * different tags.
     */
    protected String getTag(Fragment fragment) {
        return fragment.getClass().getSimpleName() + "_" + fragment.hashCode();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With at most one entry the activity finishes instead of popping the root, which would
        // leave an empty container.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).onClose();
            }
        }
    }

    /**
     * Runs later on the main thread and reads the count only then; it hides the second entry from
     * the top, the one just covered, and does nothing when a single entry remains.
     */
    protected void hideLastFragment(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragMan = getSupportFragmentManager();
                FragmentTransaction transaction = fragMan.beginTransaction();
                if (fragMan.getBackStackEntryCount() > 1) {
                    Fragment hideFragment = fragMan.findFragmentByTag(fragMan.getBackStackEntryAt(fragMan.getBackStackEntryCount() - 2).getName());
                    transaction.hide(hideFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }, delay);
    }


    /**
     * Called before the pop, so index count - 2 is the fragment about to be on top, and a count of
     * 2 means only the root will remain.
     */
    protected void updateFromBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onResumeFromBackStack();
                baseFragment.initToolbar(mToolbar);
            }
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        if (fm.getBackStackEntryCount() == 2) {
            hideNavigationIcon();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call hands a fragment's own request back to it with its request code decoded.
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-null fragment also gets the raw result, so each must check requestCode itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            IBinder token = getCurrentFocus().getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }
}
