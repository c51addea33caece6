/*
 * Backs a list that mixes letter headers (Section) with selectable entries (Item), both drawn from
 * one inflated layout. The caller fills the list through setRows. getView shows either the header
 * block or the entry text, depending on the row's type. Tapping an entry flips its "isChecked"
 * value between "0" and "1" in the entry's own map, redraws the list and then calls the
 * AlphaListener.
 */
package com.valnolio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valnolio.R;
import com.valnolio.components.LGOMInviteFriendsActivity;
import com.valnolio.custom.interfaces.AlphaListener;
import com.valnolio.customviews.LGOMTextView;

import java.util.HashMap;
import java.util.List;

public class AlphabetListAdapter extends BaseAdapter {
    public static abstract class Row {}

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    public static final class Item extends Row {
        /**
         * The constructor keeps the given map itself, so the "isChecked" changes made by the click
         * handler show up for any other holder of that map; getView reads the keys "name" and
         * "isChecked".
         */
        public final HashMap<String,String> text;

        public Item(HashMap<String,String> text) {
            this.text = text;
        }
    }

    /**
     * getCount reads this list's size directly, so setRows must run before the list asks the
     * adapter for rows.
     */
    private List<Row> rows;
    private Context mContext;
    private AlphaListener alphaListener;
    public AlphabetListAdapter(Context context) {
        mContext = context;
    }
    public void setAlphaListener(LGOMInviteFriendsActivity listener)
    {
    alphaListener=listener;	
    }
    public void setRows(List<Row> rows) {
        this.rows = rows;
    }
    /**
     * Caches the three child views and is stored as the row's tag, so a reused row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        LinearLayout lnrsectionView;
        LGOMTextView txtSection;
        LGOMTextView txtRow;
    }
    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value that getItemViewType returns, here 0 and 1, so rows are only
        // reused for the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A Section gives 1 and anything else gives 0; getView branches on this same value.
        return (getItem(position) instanceof Section) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             convertView=inflater.inflate(
                    R.layout.lgom_invite_friends_listitem, parent, false);
             holder = new ViewHolder();
             holder.lnrsectionView=(LinearLayout)convertView.findViewById(R.id.lnrsectionView);
             holder.txtSection=(LGOMTextView)convertView.findViewById(R.id.txtSection);
             holder.txtRow=(LGOMTextView)convertView.findViewById(R.id.txtRow);
             convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
		}
        // Both parts are hidden first and then only the one for this row is shown, so a reused
        // view starts from a known state.
        holder.lnrsectionView.setVisibility(View.GONE);
        holder.txtRow.setVisibility(View.GONE);
        if (getItemViewType(position) == 0) { // Item
            final Item item = (Item) getItem(position);
           
            holder.txtRow.setVisibility(View.VISIBLE);
            holder.txtRow.setText(item.text.get("name"));
            // A value of "1" in any case gives the selection colour; any other value gives white.
            if (item.text.get("isChecked").equalsIgnoreCase("1"))
			{
            	holder.txtRow.setBackgroundColor(mContext.getResources().getColor(R.color.select_color));
			}
            else
            	holder.txtRow.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            
            // The listener is bound again on every call, so it captures this position's item
            // rather than the one a reused view showed before.
            holder.txtRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A value of "0" becomes "1", and any other value becomes "0"; for example,
					// "1" turns into "0" and "1" turns into "0" again after two taps from "0".
					if (item.text.get("isChecked").equalsIgnoreCase("0")) {
						item.text.put("isChecked", "1");
					}else
					{
						item.text.put("isChecked", "0");
					}
					// The redraw lets getView repaint the background from the new flag, and only
					// then is the listener told about the change.
					notifyDataSetChanged();
					alphaListener.onAlphaListener();
				}
			});
            
        } else { // Section
            final Section section = (Section) getItem(position);
            holder.lnrsectionView.setVisibility(View.VISIBLE);
            holder.txtSection.setText(section.text);
        }

        return convertView;
    }
}
