package com.welvivan.app.more;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.db.LocalSharePreference;
import com.welvivan.gcm.GCMIntentServiceInheritance;
import com.welvivan.gcm.NotificationReceiver;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;
import com.welvivan.tab.TabItemInfo;
import com.welvivan.tab.TabManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class creates the notification channel setting page
 * 
 */
public class SettingNotificationChannel extends ExpandableListActivity
{
	public static final String NOTIFICATION_CHILD_DB = "NotiChildDB";
	private Button btnBack;
	private Button btnDone;
	private TextView textBarTitle;
	private TextView textEmpty;
	private ExpandableListView expandableList;
	private MyExpandableListAdapter expandableAdapter;
	private Context mContext;
	private ArrayList<ExpandableGroup> mGroups;
	private LocalSharePreference mChildShare;

	/**
	 * Prior to Activity creation, the onCreate() method is invoked in a child
	 * class to initialize variables
	 * 
	 * @param Bundle
	 *            savedInstanceState
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// makeNotiChannel only appends to this list, so it starts empty on every creation of the
		// activity.
		mGroups = new ArrayList<ExpandableGroup>();
		setContentView(R.layout.more_setting_notification_channels);
		/* TextView for title */
		textBarTitle = (TextView) findViewById(R.id.textBarTitle);
		textBarTitle.setText(getIntent().getStringExtra("title"));

		/* Button for back navigation */
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The selection is committed before the broadcast is sent and the activity
				// finishes.
				saveDBCheckedChannel();
				/* Refresh ch_noti_info */
				Intent chInfoRefresh = new Intent();
				chInfoRefresh.setAction(NotificationReceiver.BROADCAST_CH_NOTIFICATION);
				/* Send the stored notification setting */
				LocalSharePreference lsp = new LocalSharePreference(mContext,
						"SHARE_MORE_INFO");
				// REGISTRATION carries the stored NOTIFICATION_CHECKED flag. It is true when
				// nothing has been stored yet.
				chInfoRefresh.putExtra(
						"REGISTRATION",
						(Boolean) lsp.getValue(
								"NOTIFICATION_CHECKED",
								Boolean.valueOf(true)));
				sendBroadcast(chInfoRefresh);
				finish();
			}
		});

		expandableList = (ExpandableListView) findViewById(android.R.id.list);
		expandableList.setCacheColorHint(0);
		expandableList.setBackgroundColor(Color.WHITE);
		expandableList.setBackgroundResource(R.drawable.rounded_corner);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id)
			{
				/* If the notification is forced, it don't changes value */
				if (!mGroups.get(groupPosition).getChild().get(childPosition).isForced())
				{
					ImageView checkView = (ImageView) v.findViewById(R.id.channelSelected);
					boolean isCheck = mGroups.get(groupPosition).getChild().get(childPosition)
							.isChecked();
					if (isCheck)
						checkView.setVisibility(View.INVISIBLE);
					else
						checkView.setVisibility(View.VISIBLE);
					mGroups.get(groupPosition).getChild().get(childPosition).setChecked(!isCheck);
					// Keeps the group CheckBox in line with its children after a single toggle.
					checkValidGroupCheck(groupPosition, !isCheck);
				}
				return false;
			}
		});
		textEmpty = (TextView) findViewById(android.R.id.empty);
		textEmpty.setVisibility(View.GONE);

		/* Initial Channel Task */
		new InitChannelTask().execute();
	}

	/**
	 * This method is save checked local DB
	 */
	private void saveDBCheckedChannel()
	{
		// Only checked channels are stored, keyed by GUID. Unchecked ones are removed, so an
		// absent key means off. All edits are written together by the single commit after the
		// loop.
		mChildShare = new LocalSharePreference(mContext, NOTIFICATION_CHILD_DB);
		for (ExpandableGroup child : mGroups)
		{
			for (ExpandableChild c : child.getChild())
			{
				if (c.isChecked())
					mChildShare.addValueEditor(c.getChannelGuid(),c.isChecked());
				else
					mChildShare.removeValue(c.getChannelGuid());
			}
		}
		mChildShare.commit();
	}

	/**
	 * This class is an AsyncTask to load the channel notification info
	 */
	private class InitChannelTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Runs on the UI thread before doInBackground is called
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Common.showTransparentDialog(mContext, true);
		}

		/**
		 * Override this method to perform a computation on a background thread.
		 * 
		 * @param Void
		 *            ...params
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			String ch_list = null;
			String always_list = null;
			String off_list = null;
			try
			{
				/* Get all of channels */
				HashMap<String, String> argument = new HashMap<String, String>();
				argument.put("st_guid", Config.station.getString("st_guid"));
				argument.put("ver", "6");
				argument.put("page", "1");
				argument.put("cpp", Integer.toString(0));
				argument.put("device", "android");
				argument.put("app_type", Config.getAppTypeName());
				argument.put("assign_ca", "true");
				String response = HttpRequest.getString(getApplicationContext(),
						URL.CHANNEL, HttpRequest.Method.GET, argument, false,
						false);

				// A missing "items" array or a malformed response throws, and the task then
				// returns false.
				JSONArray channelInfos = (JSONArray) (new JSONObject(response)).get("items");
				argument.clear();
				/* Add argument to get checked channel */
				LocalSharePreference lsp = new LocalSharePreference(
						getApplicationContext(), GCMIntentServiceInheritance.C2DM_INFO);
				String PUSH_IDX = (String) lsp.getValue(GCMIntentServiceInheritance.PUSH_IDX, "");
				// The per-device channel lists are requested only when a push index is stored.
				// Otherwise all three lists are passed on as null.
				if (!Util.IsEmpty(PUSH_IDX).equals(""))
				{
					/* Get checked channel list */
					argument.clear();
					argument.put("ver", "1");
					argument.put("push_idx", PUSH_IDX);
					String setCookieString = Util.getCookie(mContext,
							URL.GROUP_LOGIN_FOR_APP);
					Cookie[] SET_COOKIES = Util.parseCookieString(
							setCookieString, URL.DOMAIN);
					response = HttpRequest.getString(
							getApplicationContext(), URL.CHANNEL_NOTICE_INFO,
							HttpRequest.Method.POST, argument, false, false,
							SET_COOKIES);
					JSONObject jObj = (new JSONObject(response));
					ch_list = JSONParser.getJSONString(jObj, "channels");
					always_list = JSONParser.getJSONString(jObj, "always_list");
					off_list = JSONParser.getJSONString(jObj, "off_list");
				}
				return makeNotiChannel(channelInfos, ch_list, always_list,
						off_list);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Any failure in either request or in building the groups ends here with false.
			return false;
		}

		/**
		 * Override this method to perform a task on the UI thread after the
		 * background computation has finished and result has been passed as a
		 * parameter to this method
		 * 
		 * @param Boolean
		 *            result
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// On failure no adapter is set, so the list stays empty. The dialog is dismissed in
			// both cases.
			if (result)
			{
				expandableAdapter = new MyExpandableListAdapter();
				expandableList.setAdapter(expandableAdapter);
			}
			Common.showTransparentDialog(mContext, false);
		}
	}

	/**
	 * 
	 * This class is an ExpandableListAdapter
	 * 
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater mInflater;

		public MyExpandableListAdapter()
		{
			mInflater = LayoutInflater.from(SettingNotificationChannel.this);
		}

		/**
		 * Gets the data associated with the given child within the given group
		 * 
		 * @param int
		 *            groupPosition
		 * @param int
		 *            childPosition
		 * @return Object
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return mGroups.get(groupPosition).getChild().get(childPosition);
		}

		/**
		 * Gets the ID for the given child within the given group
		 * 
		 * @param int
		 *            groupPosition
		 * @param int
		 *            childPosition
		 * @return long
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Ids are plain positions, and hasStableIds reports them as stable.
			return childPosition;
		}

		/**
		 * Gets a View that displays the data for the given child within the
		 * given group
		 * 
		 * @param int
		 *            groupPosition
		 * @param int
		 *            childPosition
		 * @param boolean
		 *            isLastChild
		 * @param View
		 *            convertView
		 * @param ViewGroup
		 *            parent
		 * @return View
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent)
		{
			ExpandableChild myChild = mGroups.get(groupPosition).getChild().get(childPosition);
			// convertView is never reused. Each row is inflated fresh, so all visibility is set
			// again on every call.
			convertView = mInflater.inflate(R.layout.more_notification_children, parent, false);
			TextView textChannelName = (TextView) convertView.findViewById(R.id.textChannelName);
			textChannelName.setText(myChild.getChannelName());
			ImageView chLock = (ImageView) convertView.findViewById(R.id.channelLock);
			ImageView channelSelected = (ImageView) convertView.findViewById(R.id.channelSelected);
			/* Check if the channel notification is forced */
			if (myChild.isForced())
			{
				chLock.setVisibility(View.VISIBLE);
				channelSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				chLock.setVisibility(View.INVISIBLE);
				boolean isCheck = myChild.isChecked();
				/* Set the view followed the check of channel */
				if (isCheck)
					channelSelected.setVisibility(View.VISIBLE);
				else
					channelSelected.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Gets the number of children in a specified group
		 * 
		 * @param int
		 *            groupPosition
		 * @return int
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public int getChildrenCount(int groupPosition)
		{
			return mGroups.get(groupPosition).getChild().size();
		}

		/**
		 * This method is set view of all children of a group
		 * 
		 * @param int
		 *            groupPosition
		 * @param boolean
		 *            isChecked
		 */
		private void setAllChildOfGroupViewCheck(int groupPosition, boolean isChecked)
		{
			// flag stays false for a group with no children, and the refresh is then skipped.
			boolean flag = false;
			/* Set the check on all children of the group */
			for (int i = 0; i < mGroups.get(groupPosition).getChild().size(); i++)
			{
				mGroups.get(groupPosition).getChild().get(i).setChecked(isChecked);
				flag = true;
			}
			if (flag)
				notifyDataSetChanged();
		}

		/**
		 * Gets the data associated with the given group
		 * 
		 * @param int
		 *            groupPosition
		 * @return Object
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		/**
		 * Gets the number of groups
		 * 
		 * @return int
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public int getGroupCount()
		{
			return mGroups.size();
		}

		/**
		 * Gets the ID for the group at the given position
		 * 
		 * @param int
		 *            groupPosition
		 * @return long
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		/**
		 * Gets a View that displays the given group
		 * 
		 * @param int
		 *            groupPosition
		 * @param boolean
		 *            isExpanded
		 * @param View
		 *            convertView
		 * @param ViewGroup
		 *            parent
		 * @return View
		 * 
		 * {@inheritDoc}
		 */@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			final ExpandableGroup group = mGroups.get(groupPosition);
			convertView = mInflater.inflate(R.layout.more_notification_group, parent, false);
			/* Category icon */
			if (group.getImgCategory() != null)
			{
				WebImage imgCategory = (WebImage) convertView.findViewById(R.id.imgCategory);
				imgCategory.setImageBitmap(group.getImgCategory());
			}
			/* Category name */
			TextView textCategoryName = (TextView) convertView.findViewById(R.id.textCategoryName);
			textCategoryName.setText(group.getCategoryName());
			/* Checkbox for category */
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxCategory);
			// The initial state is set before the listener is attached. Each call inflates a fresh
			// CheckBox, so this setChecked cannot cascade into setAllChildOfGroupViewCheck.
			checkBox.setChecked(group.isChecked());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Applies to every child, forced ones included.
					setAllChildOfGroupViewCheck(groupPosition, isChecked);
					group.setChecked(isChecked);
				}
			});
			return convertView;
		}

		/**
		 * Indicate identifiers group may be stable by used to reference the
		 * same underlying datas
		 * 
		 * @return boolean
		 * 
		 * 
		 *         {@inheritDoc}
		 */
		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		/**
		 * Indicate whether the child may be selected
		 * 
		 * @param int
		 *            groupPosition
		 * @param int
		 *            childPosition
		 * @return boolean
		 * 
		 * 
		 *         {@inheritDoc}
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	/**
	 * 
	 * Make Noti Channel Expandable List View
	 * 
	 * @param channelInfos
	 * @param add_noti_ch
	 * @param always_noti_ch
	 * @param off_noti_ch
	 * @return true if the groups were built
	 */
	private boolean makeNotiChannel(JSONArray channelInfos, String add_noti_ch, String always_noti_ch,
			String off_noti_ch)
	{
		try
		{
			/* Split checked channels */
			String[] added = Util.N2E(add_noti_ch).split(";");
			/* Split forced channels */
			String[] forced = Util.N2E(always_noti_ch).split(";");
			/* Set off channel list */
			String[] off = Util.N2E(off_noti_ch).split(";");
			/* Determine the group check */
			HashMap<String, Boolean> groupCheck = new HashMap<String, Boolean>();

			for (int i = 0; i < channelInfos.length(); i++)
			{
				// A missing or blank category is filed under "Others".
				String cate = channelInfos.getJSONObject(i).getString("category");
				/* Set the category 'Others' if it does not have the category */
				if (Util.N2E(cate).trim().equals(""))
				{
					cate = "Others";
				}
				String ch_name = channelInfos.getJSONObject(i).getString("ch_name");
				String ch_guid = channelInfos.getJSONObject(i).getString("ch_guid");
				/* If the channel is off, it can't see */
				boolean flag = false;
				// Channels in the off list are dropped entirely. They join no group and have no
				// effect on a group's checked state.
				for (String offChannel : off)
				{
					if (offChannel.equals(ch_guid))
					{
						flag = true;
					}
				}
				if (!flag)
				{
					/* Add expandable channel list to created expandable group */
					ExpandableChild orgCh = new ExpandableChild();
					orgCh.setChannelName(ch_name);
					orgCh.setChannelGuid(ch_guid);
					/* Check the checked channel */
					for (String addedCh : added)
					{
						if (addedCh.equals(ch_guid))
						{
							orgCh.setChecked(true);
							break;
						}
					}
					/* Check the forced channel */
					for (String forcedCh : forced)
					{
						if (forcedCh.equals(ch_guid))
						{
							orgCh.setForced(true);
							break;
						}
					}
					/* If it does not have this category, create ExpandableGroup */
					boolean isExist = false;
					int index = 0;
					// When a match is found, index is left pointing at it for the else branch
					// below. Groups keep the order in which categories first appear in the
					// response.
					for (index = 0; index < mGroups.size(); index++)
					{
						if (mGroups.get(index).getCategoryName().equals(cate))
						{
							isExist = true;
							break;
						}
					}
					if (!isExist)
					{
						/* Assume that the group is checked all */
						groupCheck.put(cate, true);
						/* Create group */
						ExpandableGroup groups = new ExpandableGroup();
						/* Set category icon */
						int i_index = 0;
						Bitmap bmp;
						for (TabItemInfo tbInfo : TabManager.getTabItemInfoList())
						{
							if (tbInfo.name.equals(cate))
							{
								if (FileManager.existFile(this, "icon" + i_index))
								{
									bmp = BitmapFactory.decodeFile(getFileStreamPath("icon"
											+ i_index).getPath(), Util.getBitmapFactoryOption());
									if (bmp != null)
										groups.setImgCategory(bmp);
								}
							}
							++i_index;
						}
						/* Set category group & child */
						groups.setCategoryName(cate);
						groups.setChild(orgCh);
						mGroups.add(groups);
					}
					else
					{
						mGroups.get(index).setChild(orgCh);
					}
					// A single unchecked child clears the group's flag for good. Nothing puts true
					// back afterwards, so a group starts checked only when all of its visible
					// children are checked.
					if (!orgCh.isChecked())
					{
						/* This group don't check */
						groupCheck.put(cate, false);
					}
				}
			}
			/* Check the all of checked group in group list */
			for (ExpandableGroup gp : mGroups)
			{
				// Every category in mGroups had its key put into groupCheck when its group was
				// created, so this lookup never returns null and the unboxing cannot throw.
				if (groupCheck.get(gp.getCategoryName()))
				{
					gp.setChecked(true);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * This method is check valid group for checked and refresh view
	 * 
	 * @param int
	 *            groupPosition
	 * @param boolean
	 *            isChecked
	 */
	private void checkValidGroupCheck(int groupPosition, boolean isChecked)
	{
		/* Check all child checked */
		if (isChecked)
		{
			boolean flag = true;
			for (int i = 0; i < mGroups.get(groupPosition).getChild().size(); i++)
			{
				if (!mGroups.get(groupPosition).getChild().get(i).isChecked())
				{
					flag = false;
					break;
				}
			}
			/* Group set check */
			if (flag)
			{
				mGroups.get(groupPosition).setChecked(isChecked);
				// The adapter is set before any child row exists, so it is non-null whenever a
				// child click can reach here.
				expandableAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			/* CheckBox release */
			if (mGroups.get(groupPosition).isChecked())
			{
				mGroups.get(groupPosition).setChecked(isChecked);
				expandableAdapter.notifyDataSetChanged();
			}
		}
	}
}
