/*
 * Shows a list of contacts as rows with an avatar and a name, where any bracketed prefix ending in
 * "]" is tinted with the npc colour. The constructor and updateListView set the backing list.
 * getView inflates a row only when no recycled view is passed in, and keeps the looked-up child
 * views in a ViewHolder stored as the row's tag. Later calls reuse that holder instead of
 * searching the views again.
 */
package com.jh.contact.ccp.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.contact.R;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.view.HeaderView;

import java.util.List;

public class CustomerNPCAdapter extends BaseAdapter {

	private List<ContactDTO> data;
	private Context mContext;
	private LayoutInflater mInflater;

	public CustomerNPCAdapter(Context ctx, List<ContactDTO> data) {
		this.data = data;
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps in the caller's list object itself rather than a copy, redraws the list, and returns
	 * the list just set.
	 */
	public List<ContactDTO> updateListView(List<ContactDTO> msg) {
		this.data = msg;
		notifyDataSetChanged();
		return data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ContactDTO getItem(int position) {
		// Returns null for an empty list or a position outside 0..size-1 rather than throwing;
		// getView reads the list directly.
		if (data == null || data.size() <= 0 || position < 0
				|| position >= data.size()) {

			return null;
		}

		return data.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row hides the title layout, so recycled rows keep it hidden
		// because they carry the same holder.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.cc_item_list_npc, null);
			holder = new ViewHolder();
			holder.titlelaLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.titlelaLayout.setVisibility(View.GONE);
			holder.header = (HeaderView)convertView.findViewById(R.id.header_view);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactDTO chatEntity = data.get(position);
		if (chatEntity != null) {
			String url = chatEntity.getUrl();
			holder.header.setImageResource(url, R.drawable.cc_user_header);
			String name = chatEntity.getName();
			if(!TextUtils.isEmpty(name)){
				holder.name.setText(setNameColor(name));
			}else{
				holder.name.setText("");
			}
		}
		return convertView;
	}
	
	/**
	 * For "[VIP]Tom" the "]" is at index 4, so characters 0 to 4 ("[VIP]") are coloured. A name
	 * with no "]", or one starting with "]", is returned unchanged as a plain String.
	 */
	private CharSequence setNameColor(String name){
		CharSequence text=name;
		int index=name.indexOf("]");
		if(index>0){
			text=new SpannableStringBuilder(name);
			((SpannableStringBuilder)text).setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.npc_color)), 0, index+1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	/**
	 * Caches a row's child views so getView can reuse them without calling findViewById again.
	 */
	class ViewHolder {
		LinearLayout titlelaLayout;
		TextView titleText;
		HeaderView header;
		TextView name;
	}
}
