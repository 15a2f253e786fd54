/*
 * Handles a task-list result string: each parsed entry becomes a line with its title, score and
 * order number, and the combined text is sent to the application's shared handler as message 1
 * under the key "content". The given context is stored both here and on the application object
 * before the message is sent, and the text is also logged.
 */
package flps.shiwanmao.cn;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.gm.tasklist.GMScoreCallBack;
import cn.gm.tasklist.GMUtils;
import cn.gm.tasklist.ReturnAdMsg;

import java.util.ArrayList;

public class MyGMScoreCallBack implements GMScoreCallBack {
    public Context mContext;
	@Override
	public void onSuccess(Context mContext,String result) {
		this.mContext=mContext;
        ArrayList<ReturnAdMsg> AdList=GMUtils.GetAdList(result);
        String showMsg="";
        for(int i=0;i<AdList.size();i++)
        {
        	ReturnAdMsg returnScoreMsg;
        	returnScoreMsg=AdList.get(i);
        	showMsg=showMsg+returnScoreMsg.getTitle()+"任务完成,获得积分:"+returnScoreMsg.getScore()+"订单号："+returnScoreMsg.getOrder()+"\n";
        }
        Log.e("showMsg=", showMsg);
		Message msg=new Message();
		msg.what=1;
		Bundle scoreData=new Bundle();
		scoreData.putString("content", showMsg);
		msg.setData(scoreData);
		SysApplication sysApplication=((SysApplication)mContext.getApplicationContext());
		sysApplication.mContext=mContext;
		sysApplication.mHandler.sendMessage(msg);
	}

}
