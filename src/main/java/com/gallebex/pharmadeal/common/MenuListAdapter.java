/*
 * Binds a list of side-menu entries to list rows, each row being one text view that shows a
 * string-resource title and, for non-header entries, a left icon. getView inflates a row only when
 * no recycled view is offered and keeps its text view in a ViewHolder stored as the view's tag.
 * Every bind clears the icon, sets the title, and restyles the row as either a disabled section
 * header or an enabled item. Entries use -1 for a missing title or icon.
 */
package com.gallebex.pharmadeal.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.data.SideMenuItem;
import com.gallebex.pharmadeal.utils.Utils;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Backing list read on every call; the caller's list reference is kept as is.
     */
    private ArrayList<SideMenuItem> sideMenuItems;

    public MenuListAdapter(Context context,
                           ArrayList<SideMenuItem> sideMenuItems) {
        this.context = context;
        this.sideMenuItems = sideMenuItems;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return sideMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return sideMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means there is nothing to recycle, so a row is inflated and its
        // holder attached as the tag; otherwise the saved holder is reused and the view lookup is
        // skipped.
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.menu_row_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still carry the icon of the entry it showed before, so the icon is
        // cleared first. tag returns true for header rows, which then get no icon.
        if (viewHolder != null && viewHolder.isValid()) {
            viewHolder.removeDrawableLeft();
            viewHolder.setHeaderText(sideMenuItems.get(position).getTitle());
            if (viewHolder.tag(sideMenuItems.get(position).isTag()) == false){
                viewHolder.setDrawableLeft(sideMenuItems.get(position).getIcon());
            }
        }

        return convertView;
    }

    /**
     * <p>
     * Holds all the required views.
     */
    class ViewHolder {
        private TextView headerTextView;

        @SuppressWarnings("deprecation")
		public ViewHolder(View v) {
            // The text view is looked up once; it stays null if the layout lacks that id, which
            // isValid reports.
            headerTextView = (TextView) v.findViewById(R.id.tv_menu_row_text);
        }

        public boolean isValid() {
            return headerTextView != null;
        }

        public void setHeaderText(final int stringRes) {
            // -1 marks an entry with no title; a recycled row then keeps its previous text.
            if (stringRes != -1) {
                headerTextView.setText(context.getResources().getString(
                        stringRes));
            }
        }

        public void removeDrawableLeft() {
            headerTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }

        /**
         * Styles the row as a section header or a normal item; returns true for a header.
         */
        @SuppressWarnings("deprecation")
		public boolean tag(boolean isTag) {

            // Both branches set every style property because a recycled row may have been styled
            // the other way. Headers are disabled, take the tab background colour, are at least
            // 34dp tall and use 13sp text; items are 38dp, 15sp, on a transparent background.
            if (isTag) {
                headerTextView.setEnabled(false);
                headerTextView.setBackgroundColor(context.getResources().getColor(R.color.pager_tab_bg));
                headerTextView.setMinimumHeight(Math.round(Utils.convertDpToPixel(34, context)));
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                return true;
            } else {
                headerTextView.setEnabled(true);
                headerTextView.setBackgroundColor(Color.TRANSPARENT);
                headerTextView.setMinimumHeight(Math.round(Utils.convertDpToPixel(38, context)));
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            }

            return false;
        }

        @SuppressWarnings("deprecation")
		public void setDrawableLeft(final int drawableRes) {
            // With -1 the row stays without an icon, since getView has already cleared it.
            if (drawableRes != -1) {
                headerTextView.setCompoundDrawablesWithIntrinsicBounds(context
                        .getResources().getDrawable(drawableRes), null, null, null);
            }
        }

        @SuppressWarnings("deprecation")
		public void setDrawableRight(final int drawableRes) {
            // The other three slots are passed null, so any left icon is removed when a right icon
            // is set.
            if (drawableRes != -1) {
                headerTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, context.getResources().getDrawable(drawableRes),
                        null);
            }
        }
    }
}
