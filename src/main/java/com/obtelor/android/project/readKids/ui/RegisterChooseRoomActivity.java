/*
 * Loads the list of rooms from the server and lets the user pick one, returning it to the calling
 * activity. The request is a POST with no parameters. A reply with status "true" and a non-null
 * member list fills rooms and a SimpleAdapter built from it, and any other status shows the server
 * message. Tapping a row reads the same position in rooms, which matches because the adapter rows
 * are built from rooms in the same order, and finishes with the picked room as the result.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.BaseGroupResultData;
import com.obtelor.android.project.readKids.bll.Group;
import com.obtelor.android.project.readKids.bll.GroupResultData;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.AjaxCallBack;
import com.obtelor.android.project.readKids.utils.FinalHttp;
import com.obtelor.android.project.readKids.utils.MyAjaxParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择房间类
 */
public class RegisterChooseRoomActivity extends BaitaiBaseActivity implements AdapterView.OnItemClickListener
{
	private ListView	lv;// 声明一个ListView对象

	/**
	 * Set only after a successful load; rows become clickable at the same moment, since the item
	 * listener is attached right after.
	 */
	private List<Group> rooms;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.choose_group);
		((Button)findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.head_center_tv)).setText(R.string.register_chooseRoom);
		setProgressBarIndeterminateVisibility(true);
		lv = (ListView) findViewById(R.id.choose_group_list);
		lv.setCacheColorHint(0);// 设置拖动背景色为透明
		GetGroups();
	}
	/**
	 * 获取班级列表
	 * */
	private void GetGroups() {

		FinalHttp fh=FinalHttp.getInstance();
		String url= SharePreferenceParamsManager.getInstance().getWeburl() + "selectOrganizationListAction!selectMemberList";
		MyAjaxParams mAjaxParams=new MyAjaxParams();
		fh.post(url, mAjaxParams, new AjaxCallBack<String>(context)
		{
			@Override
			public void onSuccess(String resultData)
			{
				BaseGroupResultData baseResultData;

				if (resultData != null)
				{
					try
					{

						baseResultData = new BaseGroupResultData();
						Gson versionGson = new Gson();
						// The empty instance made above is replaced by the parse result; a null or
						// unparsable reply makes a later call throw, which the catch below
						// swallows after printing the stack trace.
						baseResultData = versionGson.fromJson(resultData, BaseGroupResultData.class);

						// The match is case-sensitive, so only the exact string "true" counts as
						// success.
						if ("true".equals(baseResultData.getStatus()))
						{
							GroupResultData groupResultData = baseResultData.getResultData();

							List<Group> groupList = groupResultData.getMemberList();

							if (groupList != null)
							{
								rooms = groupList;

								SimpleAdapter adapter = new SimpleAdapter(RegisterChooseRoomActivity.this, getData(rooms), R.layout.register_chooseroom_item, new String[]
								{ "roomInfo" }, new int[]
								{ R.id.txt_register_roomInfo });
								lv.setAdapter(adapter);
								lv.setOnItemClickListener(RegisterChooseRoomActivity.this);
							}
						}
						else
						{
						showToast(baseResultData.getMessage());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/* 填充数据源 */
	private List<Map<String, Object>> getData(List<Group> rooms)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (Group room : rooms)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// Each row is the org name with the member count in parentheses, e.g. name "Class A"
			// and count 12 give "Class A (12)".
			map.put("roomInfo", String.format("%s (%s)", room.getOrgname(), room.getMembercount()));
			list.add(map);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Group roomInfo = rooms.get(position);
		L.i("register", "" + roomInfo);
		// Rebuilds the same label as the row text, passed back alongside the org id.
		String room = String.format("%s (%s)", roomInfo.getOrgname(), roomInfo.getMembercount());
		Intent it = new Intent();
		it.putExtra("roomJID_key", roomInfo.getOrgid());
		it.putExtra("roomJID_info_key", room);
		// The caller reads result code Constant.chooseRoomResult, with the org id under "roomJID_key"
		// and the label under "roomJID_info_key".
		setResult(Constant.chooseRoomResult, it);
		finish();
	}
}
