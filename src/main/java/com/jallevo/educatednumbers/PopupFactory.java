/*
 * Builds popups from the single popup_window layout and shows them centred on the activity's
 * window. create inflates the layout, fills in the title and text, hides the upgrade container and
 * makes OK dismiss the window, but does not show it. show anchors on the decor view of the
 * context, so that context must be an Activity. Some callers show the popup at once; others get
 * the holder back to fill and show later, as showMessage does with a holder from
 * createMessagePopup or createFiltersPopup. The purchase choices use an AlertDialog list instead,
 * which starts a billing purchase for the chosen level.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import billing.BillingHelper;

/** The popups, all on one layout: a title, a text, an optional purchase button and OK. */
public class PopupFactory {

    /** A popup window and its view. */
    public static class PopupHolder {
        public final PopupWindow window;
        public final View view;

        PopupHolder(PopupWindow window, View view) {
            this.window = window;
            this.view = view;
        }
    }

    /** A popup with two level bars and its OK button. */
    public static class LevelPopup extends PopupHolder {
        public final Button okButton;
        public final SeekBar firstBar, secondBar;

        /**
         * The layout must contain popupOk, popupFirstBar and popupSecondBar; otherwise
         * findViewById leaves these fields null.
         */
        LevelPopup(PopupHolder holder) {
            super(holder.window, holder.view);
            okButton = view.findViewById(R.id.popupOk);
            firstBar = view.findViewById(R.id.popupFirstBar);
            secondBar = view.findViewById(R.id.popupSecondBar);
        }
    }

    /** A popup not shown yet; OK closes it. */
    private static PopupHolder create(Context context, CharSequence title, CharSequence text) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window, null);
        // The last argument makes the window focusable, so it takes key input away from the
        // activity while it is shown.
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) view.findViewById(R.id.popupTitle)).setText(title);
        ((TextView) view.findViewById(R.id.popupText)).setText(text);
        // Every popup starts with this container hidden. The purchase button is switched on
        // separately, where it is needed.
        view.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
        // OK closes the window whatever kind of popup this becomes. A caller that sets its own
        // listener on okButton replaces this one.
        view.findViewById(R.id.popupOk).setOnClickListener(v -> window.dismiss());
        return new PopupHolder(window, view);
    }

    static PopupHolder show(Context context, PopupHolder holder) {
        // A non-Activity context, such as the application context, fails the cast with
        // ClassCastException. The popup is centred with no offset.
        holder.window.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return holder;
    }

    public static LevelPopup createLevelPickerPopup(Context context, AppConfig config, ScrollView hosterView,
                                                    TextView hosterButton, int levelA, int levelB) {
        // The text stays empty because the two bars carry the content.
        LevelPopup popup = new LevelPopup(create(context, context.getString(R.string.levelPickerTitle), ""));
        popup.firstBar.setVisibility(View.VISIBLE);
        popup.secondBar.setVisibility(View.VISIBLE);
        // SeekBar clamps progress to its range, so 150 on a bar with max 100 shows as 100.
        popup.firstBar.setProgress(levelA);
        popup.secondBar.setProgress(levelB);
        show(context, popup);
        return popup;
    }

    public static PopupHolder createMessagePopup(Context context, View anchorView) {
        return create(context, "", "");
    }

    /** The purchase popup for the combination details; its purchase button is shown. */
    public static PopupHolder createFiltersPopup(Context context) {
        // The popup is returned without being shown; showMessage or show displays it later.
        PopupHolder holder = create(context, context.getString(R.string.purchaseTitle), context.getString(R.string.purchaseFiltersMsg));
        holder.view.findViewById(R.id.filtersWindowPurchase).setVisibility(View.VISIBLE);
        return holder;
    }

    /** Shows the message with a purchase button that runs onPurchase. */
    public static void showMessage(Context context, AppConfig config, String databaseName, PopupHolder holder,
                                   View.OnClickListener onPurchase, String message, MessageHelper.MessageType type,
                                   BillingHelper billing) {
        TextView title = holder.view.findViewById(R.id.popupTitle);
        // WARNING gets the problem title and the warning icon on the left. INFO gets the app name
        // and resource 0, meaning no icon, which also clears an icon left from an earlier call on
        // the same holder.
        title.setText(type == MessageHelper.MessageType.WARNING ? R.string.unknownProblemTitle : R.string.app_name);
        title.setCompoundDrawablesWithIntrinsicBounds(type == MessageHelper.MessageType.WARNING ? R.drawable.warning : 0, 0, 0, 0);
        ((TextView) holder.view.findViewById(R.id.popupText)).setText(message);
        Button purchase = holder.view.findViewById(R.id.filtersWindowPurchase);
        // The button is made visible on every call, so the message popup always offers the
        // purchase, even when it was built by createMessagePopup.
        purchase.setVisibility(View.VISIBLE);
        purchase.setOnClickListener(onPurchase);
        show(context, holder);
    }

    /** Lists what can be bought above the user level; a choice starts its purchase. */
    public static void showPurchaseOptions(final Context context, final Activity activity, final BillingHelper billing,
                                           boolean isLocked, int[] selectionIds, int userLevel, View anchorView) {
        String[] levels = context.getResources().getStringArray(R.array.userLevels);
        final List<String> products = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Level n is sold as PRODUCTS[n - 1], so the loop starts at 1 when userLevel is 0 or
        // below. With four level names and userLevel 2, levels 2 and 3 are offered as PRODUCTS[1]
        // and PRODUCTS[2]. A userLevel at or beyond the number of names gives an empty list.
        for (int level = Math.max(userLevel, 1); level < levels.length; level++) {
            products.add(BillingHelper.PRODUCTS[level - 1]);
            names.add(levels[level]);
        }
        new AlertDialog.Builder(context).setTitle(R.string.purchaseTitle)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // Only a false result from purchase is reported here, as a long toast.
                    if (!billing.purchase(activity, products.get(which))) {
                        Toast.makeText(context, R.string.purchaseNotCompleted, Toast.LENGTH_LONG).show();
                    }
                }).show();
    }

    /** Titled with the message: the option texts, then each of the bounds, then the form text. */
    private static PopupHolder showBounds(Context context, String message, Map<Integer, String> bounds, boolean hideOkBtn,
                                          String appVersionOptionText, String messageOption, String messageOptionform) {
        // The two option texts are joined with no separator. Each bound follows on its own line,
        // in the map's iteration order, and then the form text. trim drops the leading newline:
        // empty options, bounds {1:"a"} and form "f" give "a\nf".
        StringBuilder text = new StringBuilder(appVersionOptionText + messageOption);
        for (String bound : bounds.values()) {
            text.append('\n').append(bound);
        }
        text.append('\n').append(messageOptionform);
        PopupHolder holder = create(context, message, text.toString().trim());
        // With hideOkBtn set, the popup has no OK button, and the returned holder is the caller's
        // handle for dismissing the window.
        holder.view.findViewById(R.id.popupOk).setVisibility(hideOkBtn ? View.GONE : View.VISIBLE);
        return show(context, holder);
    }

    public static PopupHolder showBoundsPopup(Context context, AppConfig config, String databaseName, Map<Integer, String> bounds,
                                              String message, String appVersionOptionText, String messageOption,
                                              String messageOptionform, BillingHelper billing) {
        // This variant always shows the OK button.
        return showBounds(context, message, bounds, false, appVersionOptionText, messageOption, messageOptionform);
    }

    public static PopupHolder showBoundsPopupAlt(Context context, AppConfig config, String databaseName, Map<Integer, String> bounds,
                                                 boolean hideOkBtn, String appVersionOptionText, String messageOptionform,
                                                 String message, String messageOption, BillingHelper billing) {
        // The parameters arrive in a different order from showBoundsPopup's and are passed on in
        // showBounds' order.
        return showBounds(context, message, bounds, hideOkBtn, appVersionOptionText, messageOption, messageOptionform);
    }

    /** The user levels, marked as had up to userLevel; the items are put into holder. */
    public static PopupHolder showUserLevelPopup(Context context, AppConfig config, String databaseName, ItemsHolder holder,
                                                 BillingHelper billing, int userLevel, String customMessage,
                                                 String appVersionOptionText, boolean customMode, boolean noMessageTitle) {
        ArrayList<ListItem> items = new ArrayList<>();
        // In customMode the custom message comes first, on its own line.
        StringBuilder text = new StringBuilder(customMode ? customMessage + "\n" : "");
        String[] levels = context.getResources().getStringArray(R.array.userLevels);
        // Entries below userLevel count as owned. With userLevel 2, entries 0 and 1 get a tick and
        // available true; the rest get a bullet and false.
        for (int i = 0; i < levels.length; i++) {
            items.add(new ListItem(levels[i], i < userLevel));
            text.append(i < userLevel ? "\u2713 " : "\u2022 ").append(levels[i]).append('\n');
        }
        // The holder gets the items before the popup is shown.
        holder.setItems(items);
        text.append(appVersionOptionText);
        // userLevelTitle is formatted with userLevel as its argument. noMessageTitle leaves the
        // title empty.
        return show(context, create(context, noMessageTitle ? "" : context.getString(R.string.userLevelTitle, userLevel),
                text.toString().trim()));
    }
}
