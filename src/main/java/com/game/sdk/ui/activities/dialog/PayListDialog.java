/*
 * A DialogFragment that show creates and displays in one call, storing the method list and the
 * listener on the instance first. onCreateView makes the window transparent and full screen,
 * inflates the layout by resource name, and binds a ListView to the inner adapter, which reads the
 * same list by position. A row tap hands the chosen method to the listener, then dismisses through
 * closeSelf.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayMethod;
import com.game.sdk.ui.utils.UIUtils;

import java.util.List;

/**
 * Dialog listing the pay methods. Tapping a row reports that method and closes the dialog. The list
 * may be null or empty (pay info not fetched yet, or the server sent no methods): then no row shows.
 */
public class PayListDialog extends DialogFragment {

    /**
     * Held only in fields, not in the fragment's arguments, so both are null in an instance that
     * the system recreates; the null checks below cover the list.
     */
    private List<PayMethod> methods;
    private PayMethodChangedListener changeListener;

    public static PayListDialog show(Activity activity, List<PayMethod> methods, PayMethodChangedListener changeListener) {
        PayListDialog dia = new PayListDialog();
        // Set before show() so the adapter built in onCreateView has a list to read.
        dia.methods = methods;
        dia.changeListener = changeListener;
        // Shown through the activity's framework FragmentManager under a fixed tag.
        dia.show(activity.getFragmentManager(), "PayListDialog");
        return dia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Without a window there is nothing to style, so onCreateView returns null and no content
        // view is set.
        if (getDialog().getWindow() == null) {
            return null;
        }
        // The no-title feature has to be requested before any content is added, which is why it
        // comes before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        UIUtils.adjustFullScreen(getDialog().getWindow());
        View layout = inflater.inflate(
                ResourceUtils.getResourceID(getActivity(), "R.layout.ug_pay_list_dialog"),
                container);

        final ListView listview = (ListView) layout
                .findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.ug_pay_method_list"));
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap with no list, or past its end, just closes the dialog without a callback.
                if (methods == null || position >= methods.size()) {
                    closeSelf();
                    return;
                }
                PayMethod method = methods.get(position);
                // A null listener still lets the dialog close, so the tap is simply lost.
                if (changeListener != null) {
                    changeListener.onPayMethodChanged(method);
                }

                // Closing comes after the callback, so the listener runs while the dialog is still
                // attached.
                closeSelf();
            }
        });
        listview.setAdapter(new PayListAdapter(getActivity()));

        return layout;
    }

    /**
     * Exceptions from dismiss, such as dismissing after the state is saved, are printed rather
     * than thrown.
     */
    public void closeSelf() {
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PayMethodChangedListener {
        public void onPayMethodChanged(PayMethod payMethod);
    }

    class PayListAdapter extends BaseAdapter {

        private Context context;

        public PayListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView and getItem are never called for any
            // position.
            return methods == null ? 0 : methods.size();
        }

        @Override
        public Object getItem(int position) {
            return methods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayListCache cache;
            View item;
            // A row view's first use inflates it and caches its two child views in its tag;
            // recycled views reuse that cache instead of looking the views up again.
            if (convertView == null) {
                item = LayoutInflater.from(context)
                        .inflate(ResourceUtils.getResourceID(context, "R.layout.ug_pay_list_item"), parent, false);
                cache = new PayListCache();
                cache.imgIcon = (ImageView) ResourceUtils.getViewByParent(item, "R.id.ug_pay_method_icon");
                cache.txtName = (TextView) ResourceUtils.getViewByParent(item, "R.id.ug_pay_method_name");
                item.setTag(cache);
            } else {
                item = convertView;
                cache = (PayListCache) item.getTag();
            }

            PayMethod method = methods.get(position);
            // Same icon rule as the pay page: the method name picks R.drawable.ug_icon_<method>.
            cache.imgIcon.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_icon_"
                    + method.getMethod()));
            // The name is set as given, so a null name shows an empty label.
            cache.txtName.setText(method.getName());

            return item;
        }

        /**
         * View holder for one row, stored in the item view's tag.
         */
        class PayListCache {
            public ImageView imgIcon;
            public TextView txtName;
        }
    }
}
