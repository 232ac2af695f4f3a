/*
 * Decides whether the game may start based on privacy consent. onCreate goes straight to the game
 * when consent is already recorded; otherwise it builds a consent card over a gradient background.
 * On agree, consent is saved through GameConsentApplication, then proceedToGame runs
 * initializeU8AfterConsent on that application, starts the Unity activity by class name and
 * finishes; reject, back and the failure dialog all end the task. The card's size, padding and
 * text sizes are recomputed from the root's padded size on every layout change, and
 * transitioningToGame plus the buttons' enabled state keep the save-and-launch sequence from
 * running twice.
 */
package com.torsavia.gaiaadventure.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

/**
 * 未同意前只显示品牌背景和一个紧凑的协议卡片；同意后才初始化 U8 并进入游戏。
 */
public final class GamePrivacyBootstrapActivity extends Activity {

    private static final String TAG = "GaiaPrivacy";
    private static final String POLICY_URL =
            "https://gamepolicy.example/v2/new/privacy";
    /**
     * Fully qualified name of the game activity that proceedToGame launches once
     * initializeU8AfterConsent has returned.
     */
    private static final String UNITY_ACTIVITY_CLASS =
            "com.xxx.sdk.SDKUnityActivity";

    /**
     * The gradient's two ends also color the status bar (start) and navigation bar (end) in
     * configureWindow, so the bars blend with the background's top-left and bottom-right corners.
     */
    private static final int COLOR_BACKGROUND_START = Color.rgb(22, 57, 47);
    private static final int COLOR_BACKGROUND_END = Color.rgb(12, 36, 34);
    private static final int COLOR_CARD = Color.rgb(255, 250, 232);
    private static final int COLOR_CARD_STROKE = Color.rgb(184, 207, 170);
    private static final int COLOR_TITLE = Color.rgb(39, 57, 47);
    private static final int COLOR_BODY = Color.rgb(69, 83, 74);
    private static final int COLOR_ACCENT = Color.rgb(54, 119, 88);
    private static final int COLOR_ACCENT_PRESSED = Color.rgb(41, 94, 69);

    /**
     * Built once by buildConsentScreen and reused if showConsentScreen runs again; cardContent,
     * titleView, bodyView and both buttons are assigned during that build and stay null on the
     * already-consented path.
     */
    private FrameLayout consentRoot;
    private LinearLayout cardContent;
    private TextView titleView;
    private TextView bodyView;
    private Button rejectButton;
    private Button agreeButton;
    /**
     * Set when proceedToGame begins and never cleared; acceptAndContinue and proceedToGame both
     * return early while it is true, so after a launch failure the exit dialog is the only way on.
     */
    private boolean transitioningToGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        // Already consented: only the plain gradient is shown behind the launch and no consent
        // views are created.
        if (GameConsentApplication.isPrivacyConsentGranted(this)) {
            showLaunchBackground();
            proceedToGame();
        } else {
            showConsentScreen();
        }
    }

    private void configureWindow() {
        Window window = getWindow();
        window.setStatusBarColor(COLOR_BACKGROUND_START);
        window.setNavigationBarColor(COLOR_BACKGROUND_END);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // SHORT_EDGES lets content draw into a cutout on the short screen edges; applySafeInsets
        // then pads the root so the card stays clear of the cutout and the system bars.
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }

    private void showLaunchBackground() {
        FrameLayout root = new FrameLayout(this);
        root.setBackground(createGradient(
                GradientDrawable.Orientation.TL_BR,
                new int[] {COLOR_BACKGROUND_START, COLOR_BACKGROUND_END},
                0f));
        setContentView(root);
    }

    private void showConsentScreen() {
        if (consentRoot == null) {
            consentRoot = buildConsentScreen();
        }
        setContentView(consentRoot);
        // Asks for insets to be dispatched again so the listener set in buildConsentScreen pads
        // the root for the current window, including when the cached view is reused.
        consentRoot.requestApplyInsets();
    }

    private FrameLayout buildConsentScreen() {
        FrameLayout root = new FrameLayout(this);
        root.setBackground(createGradient(
                GradientDrawable.Orientation.TL_BR,
                new int[] {COLOR_BACKGROUND_START, COLOR_BACKGROUND_END},
                0f));

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setElevation(dp(12f));
        card.setBackground(createRoundedRect(COLOR_CARD, 18, COLOR_CARD_STROKE, 1));
        cardContent = card;

        titleView = new TextView(this);
        titleView.setText("用户协议与隐私政策");
        titleView.setTextColor(COLOR_TITLE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
        card.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(this);
        divider.setBackgroundColor(Color.rgb(218, 226, 207));
        LinearLayout.LayoutParams dividerParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1f));
        dividerParams.topMargin = dp(8f);
        dividerParams.bottomMargin = dp(8f);
        card.addView(divider, dividerParams);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        LinearLayout bodyContainer = new LinearLayout(this);
        bodyContainer.setOrientation(LinearLayout.VERTICAL);
        bodyContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        bodyView = new TextView(this);
        bodyView.setText("我们非常重视您的个人信息和隐私保护。开始游戏前，请阅读并同意下方协议；若不同意，将无法进入游戏。");
        bodyView.setTextColor(COLOR_BODY);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bodyView.setLineSpacing(0f, 1.15f);
        bodyView.setGravity(Gravity.START);
        bodyContainer.addView(bodyView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView policyLink = new TextView(this);
        policyLink.setText("《用户协议与隐私政策》");
        policyLink.setTextColor(COLOR_ACCENT);
        policyLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        policyLink.setGravity(Gravity.CENTER);
        policyLink.setPadding(dp(6f), dp(7f), dp(6f), dp(7f));
        policyLink.setPaintFlags(policyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policyLink.setClickable(true);
        policyLink.setFocusable(true);
        policyLink.setContentDescription("使用浏览器打开用户协议与隐私政策");
        policyLink.setOnClickListener(view -> openPolicyInBrowser());
        bodyContainer.addView(policyLink, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.addView(bodyContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the scroll area whatever height the card has left after
        // the title, divider and button row, so long text scrolls instead of pushing the buttons
        // off the card.
        card.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f));

        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);

        rejectButton = createActionButton(
                "不同意并退出",
                COLOR_CARD,
                Color.rgb(234, 225, 204),
                COLOR_BODY,
                COLOR_CARD_STROKE);
        rejectButton.setOnClickListener(view -> exitApplication());

        agreeButton = createActionButton(
                "同意并继续",
                COLOR_ACCENT,
                COLOR_ACCENT_PRESSED,
                Color.WHITE,
                COLOR_ACCENT);
        agreeButton.setOnClickListener(view -> acceptAndContinue());

        // Both buttons get zero width and weight 1, so they split the row evenly around the 8 dp
        // spacer.
        buttonRow.addView(rejectButton, new LinearLayout.LayoutParams(
                0,
                dp(44f),
                1f));
        buttonRow.addView(new Space(this), new LinearLayout.LayoutParams(dp(8f), dp(1f)));
        buttonRow.addView(agreeButton, new LinearLayout.LayoutParams(
                0,
                dp(44f),
                1f));
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRowParams.topMargin = dp(6f);
        card.addView(buttonRow, buttonRowParams);

        // The 500x300 dp size only holds until updateConsentCardBounds replaces it with a size
        // clamped to the available space.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                dp(500f),
                dp(300f),
                Gravity.CENTER);
        root.addView(card, cardParams);

        // The insets are returned unconsumed; the padding applied here shrinks the area that
        // updateConsentCardBounds measures.
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            applySafeInsets(root, insets);
            return insets;
        });
        // Runs after every layout of root, including the relayout caused by the insets padding;
        // the post below adds one more pass once root is attached.
        root.addOnLayoutChangeListener((view, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom) -> updateConsentCardBounds(root, card));
        root.post(() -> updateConsentCardBounds(root, card));
        return root;
    }

    private void applySafeInsets(View target, WindowInsets insets) {
        int left;
        int top;
        int right;
        int bottom;
        // From API 30, getInsetsIgnoringVisibility reports bar and cutout insets even while the
        // bars are hidden, so the padding does not jump when bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets safeInsets = insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            left = safeInsets.left;
            top = safeInsets.top;
            right = safeInsets.right;
            bottom = safeInsets.bottom;
        } else {
            // Older releases: each side is the larger of the system window inset and the cutout's
            // safe inset, e.g. a 24 px status bar under an 80 px cutout gives top = 80.
            left = insets.getSystemWindowInsetLeft();
            top = insets.getSystemWindowInsetTop();
            right = insets.getSystemWindowInsetRight();
            bottom = insets.getSystemWindowInsetBottom();
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                left = Math.max(left, cutout.getSafeInsetLeft());
                top = Math.max(top, cutout.getSafeInsetTop());
                right = Math.max(right, cutout.getSafeInsetRight());
                bottom = Math.max(bottom, cutout.getSafeInsetBottom());
            }
        }

        // The extra 12 dp keeps a margin beyond the safe area on all four sides.
        int padding = dp(12f);
        target.setPadding(
                left + padding,
                top + padding,
                right + padding,
                bottom + padding);
    }

    private void updateConsentCardBounds(FrameLayout root, LinearLayout card) {
        int availableWidth = root.getWidth() - root.getPaddingLeft() - root.getPaddingRight();
        int availableHeight = root.getHeight() - root.getPaddingTop() - root.getPaddingBottom();
        // Zero or negative means root has not been measured yet or its padding fills it; the card
        // keeps its current size until a later layout.
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        // Each side is the smaller of a fixed cap and a share of the free space. At density 3 with
        // 2328x1008 px free, width = min(1500, round(1210.56)) = 1211 and height = min(900,
        // round(564.48)) = 564.
        int desiredWidth = Math.min(dp(500f), Math.round(availableWidth * 0.52f));
        int desiredHeight = Math.min(dp(300f), Math.round(availableHeight * 0.56f));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
        // setLayoutParams requests a layout, which fires the layout listener that calls this
        // method, so params are written only when the size actually changes; unconditional writes
        // would keep repeating that cycle.
        if (params.width != desiredWidth || params.height != desiredHeight) {
            params.width = desiredWidth;
            params.height = desiredHeight;
            card.setLayoutParams(params);
        }

        // Converts the height back to dp; in the example above, 564 / 3 = 188 dp is under 250, so
        // the compact padding, smaller text and 38 dp buttons are used.
        boolean compactCard = desiredHeight / getResources().getDisplayMetrics().density < 250f;
        int horizontalPadding = dp(compactCard ? 12f : 18f);
        int verticalPadding = dp(compactCard ? 9f : 14f);
        cardContent.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, compactCard ? 17f : 20f);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, compactCard ? 13f : 14f);
        rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, compactCard ? 13f : 15f);
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, compactCard ? 13f : 15f);

        ViewGroup.LayoutParams rejectParams = rejectButton.getLayoutParams();
        ViewGroup.LayoutParams agreeParams = agreeButton.getLayoutParams();
        // Button heights are changed through their own params because the row was built with fixed
        // 44 dp heights.
        // Reset only when the height changes, like the card's params above, so the layout listener
        // does not ask for a new layout on every pass.
        int buttonHeight = dp(compactCard ? 38f : 44f);
        if (rejectParams.height != buttonHeight || agreeParams.height != buttonHeight) {
            rejectParams.height = buttonHeight;
            agreeParams.height = buttonHeight;
            rejectButton.setLayoutParams(rejectParams);
            agreeButton.setLayoutParams(agreeParams);
        }
    }

    private void openPolicyInBrowser() {
        try {
            // CATEGORY_BROWSABLE restricts the match to activities that accept links from a
            // browsable context; if none matches, startActivity throws and the dialog below is
            // shown.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(POLICY_URL));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "No browser is available to open the privacy policy.", exception);
            new AlertDialog.Builder(this)
                    .setTitle("无法打开协议")
                    .setMessage("设备上没有可用的浏览器，请安装浏览器后重试。")
                    .setPositiveButton("返回", null)
                    .show();
        }
    }

    private void acceptAndContinue() {
        if (transitioningToGame) {
            return;
        }
        // 立即禁用双按钮，避免快速双击重复触发初始化、Activity 启动或退出。
        setConsentButtonsEnabled(false);
        // Consent is saved before any initialization; if saving fails, the buttons are re-enabled
        // and the user stays on the card to retry.
        boolean saved = GameConsentApplication.persistCurrentPrivacyConsent(this);
        if (!saved) {
            setConsentButtonsEnabled(true);
            new AlertDialog.Builder(this)
                    .setTitle("保存失败")
                    .setMessage("无法保存同意状态，请检查设备存储空间后重试。")
                    .setCancelable(false)
                    .setPositiveButton("返回", null)
                    .show();
            return;
        }
        proceedToGame();
    }

    private void proceedToGame() {
        if (transitioningToGame) {
            return;
        }
        transitioningToGame = true;
        setConsentButtonsEnabled(false);
        try {
            // Thrown inside the try so it reaches the Throwable catch below and shows the same
            // exit dialog as any other launch failure.
            if (!(getApplication() instanceof GameConsentApplication)) {
                throw new IllegalStateException(
                        "GameConsentApplication is not active. Check merged AndroidManifest.");
            }
            ((GameConsentApplication) getApplication()).initializeU8AfterConsent();

            // 启动 Unity 页并清除其上方的 Activity，随后关闭本页。
            Intent unityIntent = new Intent();
            // Naming the class as a string means a missing Unity activity surfaces as
            // ActivityNotFoundException from startActivity rather than at build time.
            unityIntent.setClassName(this, UNITY_ACTIVITY_CLASS);
            unityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(unityIntent);
            // finish runs only after startActivity returns, so a failed launch leaves this
            // activity alive to show the failure dialog.
            finish();
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "Unity Activity was not found.", exception);
            showInitializationFailure();
        } catch (Throwable throwable) {
            Log.e(TAG, "Unable to enter Unity after privacy consent.", throwable);
            showInitializationFailure();
        }
    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it; its only button ends the task.
     */
    private void showInitializationFailure() {
        new AlertDialog.Builder(this)
                .setTitle("启动失败")
                .setMessage("游戏服务初始化失败，请退出后重新启动游戏。")
                .setCancelable(false)
                .setPositiveButton("退出游戏", (dialog, which) -> exitApplication())
                .show();
    }

    /**
     * The null checks cover the already-consented path, where proceedToGame runs without the
     * consent views ever being built.
     */
    private void setConsentButtonsEnabled(boolean enabled) {
        if (rejectButton != null) {
            rejectButton.setEnabled(enabled);
        }
        if (agreeButton != null) {
            agreeButton.setEnabled(enabled);
        }
    }

    /**
     * Both minimum heights are zeroed so the 38 or 44 dp height set from outside overrides the
     * default button minimum, and vertical padding is zero so the text stays centered in that
     * short height.
     */
    private Button createActionButton(
            String text,
            int normalFillColor,
            int pressedFillColor,
            int textColor,
            int strokeColor) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(dp(10f), 0, dp(10f), 0);

        // StateListDrawable uses the first state set that matches, so the pressed entry must come
        // before the empty set, which matches every state.
        StateListDrawable background = new StateListDrawable();
        background.addState(
                new int[] {android.R.attr.state_pressed},
                createRoundedRect(pressedFillColor, 12, strokeColor, 1));
        background.addState(
                new int[] {},
                createRoundedRect(normalFillColor, 12, strokeColor, 1));
        button.setBackground(background);
        return button;
    }

    /**
     * Radius and stroke width are given in dp and converted with dp(); a stroke width of 0 draws
     * no outline.
     */
    private GradientDrawable createRoundedRect(
            int fillColor,
            int radiusDp,
            int strokeColor,
            int strokeWidthDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dp(radiusDp));
        if (strokeWidthDp > 0) {
            drawable.setStroke(dp(strokeWidthDp), strokeColor);
        }
        return drawable;
    }

    /**
     * The radius is used in pixels without conversion; both callers pass 0, which gives square
     * corners.
     */
    private GradientDrawable createGradient(
            GradientDrawable.Orientation orientation,
            int[] colors,
            float radius) {
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Rounds to the nearest pixel, e.g. 12 dp at density 2.75 gives 33 px.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * finishAndRemoveTask also removes the task from the recent tasks list, so rejecting leaves no
     * entry to return to.
     */
    private void exitApplication() {
        finishAndRemoveTask();
    }

    @Override
    public void onBackPressed() {
        // 物理返回与“不同意并退出”保持一致。
        exitApplication();
    }
}
