/*
 * Gives the flow activities a fragment manager, page pushing onto a back stack, Back handling and
 * one shared loading dialog. Subclasses call findOrCreateFragment, set the page's callbacks, then
 * push it. The fragment tag is the class name, so each page class has one tag and a restored
 * instance is found again. The loading dialog is created on first use and is hidden and dropped in
 * onDestroy.
 */
package com.game.sdk.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UGLoadingUtils;

/**
 * Base of the SDK's flow activities (login, find password, ID card, pay). Each page of a flow is a
 * fragment pushed into the activity's content frame and kept on the back stack; the flow callbacks
 * go back with fragmentManager.popBackStack().
 *
 * The flows report their results only through their pages, so Back never finishes the activity by
 * itself: it goes back one page, and on the first page it does what the page's own close button
 * does (e.g. cancel the payment); a first page without one ignores Back.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * The activity's content frame holds the pages; its id stays the same after recreation, so
     * restored fragments find their container again.
     */
    private static final int CONTAINER_ID = android.R.id.content;

    protected FragmentManager fragmentManager;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before they look up or push pages, so that
        // fragmentManager is set.
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * The fragment of this class that the manager already holds (restored after recreation, or
     * pushed before), else a new one. The fragment is not added here; push does that.
     */
    protected <T extends Fragment> T findOrCreateFragment(Class<T> cls) {
        Fragment fragment = fragmentManager.findFragmentByTag(cls.getName());
        // isInstance is false for null, so a tag that is not found falls through to creating a new
        // fragment.
        if (cls.isInstance(fragment)) {
            return cls.cast(fragment);
        }
        // The factory builds the fragment from its class name with the no-argument constructor,
        // the same way the manager rebuilds fragments after recreation, so each page class needs a
        // public no-argument constructor.
        return cls.cast(fragmentManager.getFragmentFactory().instantiate(getClassLoader(), cls.getName()));
    }

    /**
     * Shows f as the current page, on top of the back stack. Pushing the page that is already
     * shown does nothing. The commit allows state loss, because some pushes come from callbacks
     * that can arrive while the activity is stopped (e.g. back from the QQ or WeChat app).
     */
    protected void push(Fragment f) {
        // A null page, or a manager that is already destroyed, is ignored, because committing on a
        // destroyed manager throws.
        if (f == null || fragmentManager.isDestroyed()) {
            return;
        }
        if (f.isAdded() && !f.isRemoving()) {
            return;
        }
        String tag = f.getClass().getName();
        // replace removes the current page from the frame, and addToBackStack keeps it so that
        // popBackStack brings it back. Example: pushing A and then B gives two entries, and Back
        // pops B so A shows again.
        fragmentManager.beginTransaction()
                .replace(CONTAINER_ID, f, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // With one entry left the page is the first one, and popping it would leave an empty
        // frame.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
            return;
        }
        // first page: Back does what its close button does, when the page shows one
        Fragment top = fragmentManager.findFragmentById(CONTAINER_ID);
        if (top == null || top.getView() == null) {
            return;
        }
        View closeBtn = ResourceUtils.getViewByParent(top.getView(), "R.id.ug_btn_close");
        // isShown is true only when the button and all of its parents are visible and attached, so
        // a hidden close button does not react to Back.
        if (closeBtn != null && closeBtn.isShown()) {
            closeBtn.performClick();
        }
    }

    /**
     * A modal loading indicator over this activity. Call on the UI thread.
     */
    public void showLoading() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            // Created once and reused for every later show.
            loadingDialog = UGLoadingUtils.createLoadingDialog(this, null);
        }
        // Repeated calls while the dialog is showing do not stack dialogs, so one hideLoading
        // closes it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Hides the loading indicator; nothing happens when it is not shown.
     */
    public void hideLoading() {
        UGLoadingUtils.dismiss(loadingDialog);
    }

    @Override
    protected void onDestroy() {
        // The dialog is hidden before the activity goes away, and the field is cleared so no later
        // call reuses the old dialog.
        hideLoading();
        loadingDialog = null;
        super.onDestroy();
    }
}
