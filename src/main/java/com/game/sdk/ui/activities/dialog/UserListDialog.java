/*
 * Shows the saved accounts from AccountStore in a full-screen dialog with no title and a
 * transparent background, and lets the user pick an account or delete entries. The static show
 * method loads the list and stores the listener before the dialog is shown. onCreateView then
 * wires a remove-mode toggle and a list whose adapter reads the shared users field and the
 * isRemoveMode flag. Tapping a row reports the account through onAccountChanged and closes the
 * dialog. Each row's delete icon removes the account from the store, reloads users, redraws the
 * list and reports onAccountRemoved.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.AccountStore.UserAccountItem;
import com.game.sdk.ui.utils.TimeUtils;
import com.game.sdk.ui.utils.UIUtils;

import java.util.List;

public class UserListDialog extends DialogFragment {
    
    /**
     * The adapter, the row click handler and the delete handler all index into this list by row
     * position. The delete handler reloads it from the store after each removal so positions keep
     * matching the rows.
     */
    private List<UserAccountItem> users;
    private UserListAdapter listAdapter;
    private UserAccountChangedListener changeListener;
    /**
     * When true, getView shows each row's delete icon; when false the icon is INVISIBLE, so it
     * still takes its space in the row.
     */
    private boolean isRemoveMode = false;

    /**
     * The fields are set on the new instance before show(), so they are in place when the
     * framework later calls onCreateView. The dialog is returned so the caller can close it
     * through closeSelf.
     */
    public static UserListDialog show(Activity activity, UserAccountChangedListener changeListener) {
        UserListDialog dia = new UserListDialog();
        dia.users = AccountStore.getInstance().getAccountList();
        dia.changeListener = changeListener;
        dia.show(activity.getFragmentManager(), "UserListDialog");
        return dia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Without a window no view is built, and none of the listeners below are attached.
        if (getDialog().getWindow() == null) {
            return null;
        }
        // The title is removed and the background made transparent before the layout is inflated,
        // so only the layout's own drawing shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        UIUtils.adjustFullScreen(getDialog().getWindow());
        // Layout and view IDs are looked up by their resource name at run time through
        // ResourceUtils.
        View layout = inflater.inflate(
                ResourceUtils.getResourceID(getActivity(), "R.layout.ug_user_list_dialog"),
                container);
        
        final Button btnRemove = (Button) layout.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.ug_btn_remove"));
        btnRemove.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Flips isRemoveMode and swaps the button background between the normal and
                // pressed drawable, so the button shows the current mode. notifyDataSetInvalidated
                // makes the list call getView again, so each visible row picks up the new icon
                // visibility. Exceptions are printed and swallowed.
                try {
                    // 切换删除模式
                    if (isRemoveMode) {
                        isRemoveMode = false;
                        btnRemove.setBackgroundResource(ResourceUtils.getResourceID(getActivity(), "R.drawable.ug_common_remove"));
                    } else {
                        isRemoveMode = true;
                        btnRemove.setBackgroundResource(ResourceUtils.getResourceID(getActivity(), "R.drawable.ug_common_remove_pressed"));
                    }
                    listAdapter.notifyDataSetInvalidated();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        });
        
        final ListView listview = (ListView) layout
                .findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.ug_account_list"));
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes users directly, which matches because getCount and
                // getItem read the same list.
                UserAccountItem user = users.get(position);
                if (changeListener != null) {
                    changeListener.onAccountChanged(user);
                }

                // The dialog closes after each pick, whether or not a listener is set.
                closeSelf();
            }
        });
        // A dialog the system recreated (e.g. on rotation) was not made by show(), so the list is
        // read here.
        if (users == null) {
            users = AccountStore.getInstance().getAccountList();
        }
        // Created only after users is known to be non-null, since getCount reads users.size().
        listAdapter = new UserListAdapter(getActivity());
        listview.setAdapter(listAdapter);
        
        return layout;

    }

    /**
     * Any exception from dismiss is printed and not passed on, so callers need no try block.
     */
    public void closeSelf() {
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from the dialog: onAccountChanged for a tapped row, onAccountRemoved after a row's
     * account was deleted from the store.
     */
    public interface UserAccountChangedListener {
        public void onAccountChanged(UserAccountItem item);
        public void onAccountRemoved(UserAccountItem item);
    }

    /**
     * Holds no list of its own; it reads the outer users field, so a redraw reflects whatever list
     * users points to at that moment.
     */
    class UserListAdapter extends BaseAdapter {

        private Context context;

        public UserListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the id, so ids shift when an earlier account is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its cached child views when one is given. A new row is
            // inflated with no parent and tagged with a UserListCache, so later reuse skips the
            // findViewById lookups.
            UserListCache cache;
            View item;
            if (convertView == null) {
                // The inflater comes from the application context, while resource IDs are resolved
                // with the adapter's own context.
                LayoutInflater inflater = (LayoutInflater) UGApplicationWrapper.getCurrApplication()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item = inflater
                        .inflate(ResourceUtils.getResourceID(context, "R.layout.ug_user_list_item"), null);
                cache = new UserListCache();
                cache.txtUsername = (TextView) item
                        .findViewById(ResourceUtils.getResourceID(context, "R.id.ug_account_name"));
                cache.btnRemove = (ImageView) item
                        .findViewById(ResourceUtils.getResourceID(context, "R.id.ug_del_button"));
                cache.imgLoginType = (ImageView) item.findViewById(ResourceUtils.getResourceID(context,
                        "R.id.ug_login_type_img"));
                // show last login time
                cache.txtLastTime = (TextView) item.findViewById(ResourceUtils.getResourceID(context,
                        "R.id.ug_account_last_time"));
                item.setTag(cache);
            } else {
                item = convertView;
                cache = (UserListCache) item.getTag();
            }

            UserAccountItem user = users.get(position);
            int loginType = user.getLoginType();
            // The login type picks the icon. Type 2 shows the name masked through
            // GUtils.maskPhone. Any type not listed gets the generic user icon.
            switch (loginType) {
            case 2:
                cache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_common_iphone"));
                cache.txtUsername.setText(GUtils.maskPhone(user.getName()));
                break;
            case 6:
                cache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_tap"));
                cache.txtUsername.setText(user.getName());
                break;
            case 8:
                cache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_qq"));
                cache.txtUsername.setText(user.getName());
                break;
            case 4:
                cache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_wx"));
                cache.txtUsername.setText(user.getName());
                break;
            default:
                cache.imgLoginType.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_login_user"));
                cache.txtUsername.setText(user.getName());
                break;
            }

            // last login time display
            cache.txtLastTime.setText(String.format(ResourceUtils.getString(context, "R.string.ug_last_login_time"),
                    TimeUtils.formatLastTime(context, user.getLastLoginTime())));
            
            // The position is stored on the delete icon because all rows share one listener, and
            // onRemoveClickListener reads it back to find the account. For example, the third
            // row's icon carries tag 2.
            cache.btnRemove.setTag(position);
            cache.btnRemove.setOnClickListener(onRemoveClickListener);
            
            // Visibility is set on every bind, since a recycled row may still carry the other
            // state.
            if (isRemoveMode) {
                cache.btnRemove.setVisibility(View.VISIBLE);
            } else {
                cache.btnRemove.setVisibility(View.INVISIBLE);
            }
            
            return item;
        }

        /**
         * Holder for one row's child views, kept in that row's tag.
         */
        class UserListCache {
            public ImageView btnRemove;
            public TextView txtUsername;
            public ImageView imgLoginType;
            public TextView txtLastTime;
        }
    }

    /**
     * One listener shared by all delete icons. It reads the position tag, removes that account
     * from AccountStore and reloads users so indexes match the store again. It then redraws the
     * list and tells the listener. The dialog stays open and remove mode stays on.
     */
    private final OnClickListener onRemoveClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // The tag is set in getView, so it is an Integer for each icon the adapter has bound.
            int position = (Integer)view.getTag();
            UserAccountItem user = users.get(position);
            AccountStore.getInstance().removeAccount(user);
            users = AccountStore.getInstance().getAccountList();
            listAdapter.notifyDataSetInvalidated();
            if (changeListener != null) {
                changeListener.onAccountRemoved(user);
            }
        }
    };
}
