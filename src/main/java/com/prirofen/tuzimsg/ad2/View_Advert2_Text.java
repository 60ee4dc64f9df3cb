/*
 * Text child that shows the first clist entry and sends its statistic and load report
 * synchronously inside its own constructor, so the container's setContentOver runs before the new
 * view is assigned or attached. A missing or empty list reports failure.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.prirofen.tuzimsg.common.Receiver_Constant;

import java.util.ArrayList;

public class View_Advert2_Text extends TextView implements Interface_View_Advert2{
	private boolean stop=false;

	public View_Advert2_Text(Context context,Advert2 advert,final Interface_AdListener al,final String pid,final boolean isplaytype_show) {
		super(context);
		ArrayList<String> ca=advert.getClist();
		if (ca!=null&&ca.size()>0&&!stop) {
			this.setText(ca.get(0));
			// As in the other children, a displayed ad sends the show statistic and a
			// click-content view sends click-success.
			String stype=null;
			if (isplaytype_show) {
				stype=Util_Constant.NET_SEND_AD_STYPE_SHOW;
			}else{
				stype=Util_Constant.NET_SEND_AD_STYPE_CLICK_SUCCESS;
			}
			Intent intent = new Intent();
			intent.putExtra("ad_id", advert.getId());
			intent.putExtra("ad_pid",pid);
			intent.putExtra("ad_type",stype);
			intent.setAction(Receiver_Constant.get_ACTION_AD_STATISTICS(context));
			context.sendBroadcast(intent);
			//上传广告统计
			al.setContentOver(true);
		}else{
			al.setContentOver(false);
		}
	}

	@Override
	public void setIsStop(boolean is) {
		stop=is;
	}

}
