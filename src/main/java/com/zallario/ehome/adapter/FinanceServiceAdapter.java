/*
 * Backs an expandable list in which each group is a finance service type and its children are the
 * service entries from that group's getFinanceServiceVos list. Group and child views are recycled
 * through GroupHolder and ItemHolder, kept in the view tags. Each child row picks its icon from
 * the entry's seq value.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.FinanceServiceBo;

import java.util.List;

//金融服务
public class FinanceServiceAdapter extends BaseExpandableListAdapter {

	private List<FinanceServiceBo> financeServiceList;
	private  Context context = null;

	
	public FinanceServiceAdapter(List<FinanceServiceBo> financeServiceList,Context contex) {
		this.financeServiceList=financeServiceList;
		context=contex;
	}
	@Override
	public int getGroupCount() {
		return financeServiceList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is read from the group's nested list on every call, so changes to that
		// list show once the adapter is notified.
		return financeServiceList.get(groupPosition).getFinanceServiceVos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return financeServiceList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return financeServiceList.get(groupPosition).getFinanceServiceVos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are simply group positions.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so a child id identifies an entry only together
		// with its group position.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// Group rows are inflated once and then reused; only the label is reset on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_finance_group_list, null);
			groupHolder = new GroupHolder();
			groupHolder.txt=(TextView)convertView.findViewById(R.id.tvw_finance_service_name);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The group label is the service type name from the group's type object.
		groupHolder.txt.setText(financeServiceList.get(groupPosition).getFinanceServiceTypeVo().getServiceTypeName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		// Child rows keep their icon and two TextViews in an ItemHolder, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_finance_service_list, null);
			itemHolder = new ItemHolder();
			itemHolder.financeImg=(ImageView)convertView.findViewById(R.id.img_finance_type);
			itemHolder.tvw_finance_service_name=(TextView)convertView.findViewById(R.id.tvw_finance_name);
			itemHolder.tvw_finance_service_descript=(TextView)convertView.findViewById(R.id.tvw_finance_descrip);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		itemHolder.tvw_finance_service_name.setText(financeServiceList.get(groupPosition).getFinanceServiceVos().get(childPosition).getServiceName());
		itemHolder.tvw_finance_service_descript.setText(financeServiceList.get(groupPosition).getFinanceServiceVos().get(childPosition).getDescription());
		// A seq of 1 selects the insurance icon and 2 selects the loan icon. Any other value sets
		// no image, so a recycled row keeps the icon from its earlier binding or the layout
		// default.
		if (financeServiceList.get(groupPosition).getFinanceServiceVos().get(childPosition).getSeq().intValue()==1) {
			itemHolder.financeImg.setImageResource(R.drawable.img_wallert_frag_insrance);
		}else if (financeServiceList.get(groupPosition).getFinanceServiceVos().get(childPosition).getSeq().intValue()==2) {
			itemHolder.financeImg.setImageResource(R.drawable.img_wallert_frag_loan);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Holds the group label view.
	 */
	class GroupHolder {
		public TextView txt;
	}

	/**
	 * Holds the icon, name and description views of a child row.
	 */
	class ItemHolder {
		ImageView financeImg;
		public TextView tvw_finance_service_name;
		public TextView tvw_finance_service_descript;
	}
}
