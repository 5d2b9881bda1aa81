/*
 * Lists a user's delivery addresses in an AdapterView, one ItemPersonalAddress per address, with a
 * second view type for an ItemPersonalAddAddress row. setData takes the address list from
 * UserInfoData, and getCount, getItemViewType and getView all read that same list.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.qdguanghan.ui.ItemPersonalAddAddress;
import com.zalveno.qdguanghan.ui.ItemPersonalAddress;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfoData.DeliverToList> addresses;

	public PersonalAdapter(Context context) {

		this.context = context;
	}

	public void setData(UserInfoData data) {

		addresses = data.getDeliverToList();
	}

	@Override
	public int getCount() {

		if(addresses!=null){
			// Null and empty lists both count 0 rows.
			return addresses.isEmpty()?0 + 0:addresses.size();	
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (addresses == null||addresses.isEmpty()) {
			if(position==0){
				return 0;
			}else{
				return 1;
			}
		}
		
		// Positions inside the list are address rows (type 0); later ones are the add row (type
		// 1).
		return position < addresses.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View result = convertView;
		int type = getItemViewType(position);
		// A recycled view is reused as is; with two view types declared, the AdapterView only
		// passes back a view of the matching type.
		if (null == convertView) {
			switch (type) {
			case 0:
				result = new ItemPersonalAddress(context);
				break;
			case 1:
				result = new ItemPersonalAddAddress(context);
				break;
			default:
				break;
			}
		}
		switch (type) {
		case 0:
			if (null != result) {
				ItemPersonalAddress item = (ItemPersonalAddress) result;
				item.setData(addresses.get(position));
			}
			break;
		case 1:
			break;
		default:
			break;

		}
		return result;
	}

}
