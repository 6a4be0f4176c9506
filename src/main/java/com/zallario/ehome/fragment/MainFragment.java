/*
 * Builds the main screen. Three tab labels switch the content between a child RoomFragment, a
 * child WalletFrag and a static services panel whose four buttons open other activities. Each
 * click writes the chosen tab index to preferences, and onCreateView reads it back, so a recreated
 * screen reopens on the same tab. The contacts button first looks up the current building in the
 * local database and opens the contact list only when one is found.
 */
package com.zallario.ehome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.contact.ContactListActivity;
import com.zallario.ehome.activity.life.CreditInquiryActivity;
import com.zallario.ehome.activity.life.LiveServiceListActivity;
import com.zallario.ehome.activity.life.OrderListActivity;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.List;

/**
 * 主界面：底部三个标签，房间(RoomFragment)、钱包(WalletFrag)、生活服务。
 * 选中的标签存在"tab_position"中，再次创建时恢复
 */
public class MainFragment extends Fragment {

	private TextView roomTabText;
	private TextView walletTabText;
	private TextView lifeTabText;
	private FrameLayout contentFrame;
	private LinearLayout lifeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		contentFrame = (FrameLayout) rootView.findViewById(R.id.frame_main_content);
		lifeLayout = (LinearLayout) rootView.findViewById(R.id.linlayout_main_life);
		roomTabText = (TextView) rootView.findViewById(R.id.tvw_main_tab_room);
		walletTabText = (TextView) rootView.findViewById(R.id.tvw_main_tab_wallet);
		lifeTabText = (TextView) rootView.findViewById(R.id.tvw_main_tab_life);

		// Indices 0, 1 and 2 must match the branches in setChioceItem.
		roomTabText.setOnClickListener(new TabClickListener(0));
		walletTabText.setOnClickListener(new TabClickListener(1));
		lifeTabText.setOnClickListener(new TabClickListener(2));

		// 生活服务页的入口
		Button serviceButt = (Button) rootView.findViewById(R.id.butt_main_liveservice);
		Button orderButt = (Button) rootView.findViewById(R.id.butt_main_orderlist);
		Button creditButt = (Button) rootView.findViewById(R.id.butt_main_credit);
		Button contactButt = (Button) rootView.findViewById(R.id.butt_main_contact);
		serviceButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LiveServiceListActivity.class));
			}
		});
		orderButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), OrderListActivity.class));
			}
		});
		creditButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CreditInquiryActivity.class));
			}
		});
		contactButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToContact();
			}
		});

		// Any stored value other than 1 or 2 falls through to the room tab.
		setChioceItem(PreferencesUtils.getInt(getActivity(), "tab_position"));
		return rootView;
	}

	private class TabClickListener implements View.OnClickListener {
		private int index;

		TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The index is saved before switching, so the choice survives a later onCreateView.
			PreferencesUtils.putInt(getActivity(), "tab_position", index);
			setChioceItem(index);
		}
	}

	/**
	 * 0 房间，1 钱包，2 生活服务
	 */
	private void setChioceItem(int index) {
		// Resets all three labels and shows the fragment frame again. Each branch below then only
		// has to highlight its own label and, for tab 2, flip the visibility back.
		clearChioce();
		if (index == 2) {
			lifeTabText.setTextColor(getResources().getColor(R.color.red_text));
			// The services tab runs no transaction, so the child fragment last placed in the frame
			// stays attached but hidden.
			contentFrame.setVisibility(View.GONE);
			lifeLayout.setVisibility(View.VISIBLE);
			return;
		}
		// The child fragment manager is used because the frame lives inside this fragment's own
		// view.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (index == 1) {
			walletTabText.setTextColor(getResources().getColor(R.color.red_text));
			// A new instance replaces the previous one on every switch, so a tab's fragment starts
			// fresh each time.
			transaction.replace(R.id.frame_main_content, new WalletFrag());
		} else {
			roomTabText.setTextColor(getResources().getColor(R.color.red_text));
			transaction.replace(R.id.frame_main_content, new RoomFragment());
		}
		transaction.commit();
	}

	private void clearChioce() {
		roomTabText.setTextColor(getResources().getColor(R.color.main_tab_text));
		walletTabText.setTextColor(getResources().getColor(R.color.main_tab_text));
		lifeTabText.setTextColor(getResources().getColor(R.color.main_tab_text));
		contentFrame.setVisibility(View.VISIBLE);
		lifeLayout.setVisibility(View.GONE);
	}

	/**
	 * 联系人界面需要当前楼房，从本地楼房表中按"buildingID"取出
	 */
	private void jumpToContact() {
		// buildingID is stored as text; for example, 12 is parsed to 12 and matched against the
		// building table's buildingId column.
		String buildingId = PreferencesUtils.getString(getActivity(), "buildingID");
		Building building = null;
		if (buildingId != null) {
			try {
				List<Building> dbbuildList = DbUtils.create(getActivity()).findAll(
						Selector.from(Building.class).where("buildingId", "=",
								Integer.parseInt(buildingId)));
				// Only the first matching row is used.
				if (dbbuildList != null && dbbuildList.size() > 0) {
					building = dbbuildList.get(0);
				}
			} catch (NumberFormatException e) {
				// A malformed id or a database error is only printed and leaves building null,
				// which ends in the toast below.
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (building == null) {
			Toast.makeText(getActivity(), "您还没有楼房，请先建楼", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(), ContactListActivity.class);
		// Building is Serializable, and so are the element types of its two lists, which lets the
		// whole object go through the Intent.
		intent.putExtra("building", building);
		startActivity(intent);
	}
}
