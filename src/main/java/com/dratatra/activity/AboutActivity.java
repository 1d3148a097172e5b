/*
 * Shows the About screen: the version text, a logo that shows the partner number on long press,
 * and phone and email rows that hand off to the dialer or a mail app. onCreate looks up and wires
 * the views. The initModel override restyles them for day or night mode. onClick takes the text
 * shown in a row and turns it into a dial or mail intent.
 */
package com.dratatra.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.common.Config;
import com.dratatra.util.ColorUtil;
import com.dratatra.util.DisplayUtil;
import com.dratatra.util.ToastUtils;

import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView logoImage;
	private TextView slogenText;
	private TextView versionText;
	private TextView phoneText;
	private TextView emailText;
	private TextView weixinText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		logoImage = (ImageView)findViewById(R.id.logoImage);
		// A long press shows the partner number from Config in a long toast; returning true
		// consumes the gesture.
		logoImage.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				ToastUtils.displayTextLong(AboutActivity.this, "渠道号:" + Config.getPartnerNo(AboutActivity.this));
				return true;
			}
		});
		
		slogenText = (TextView)findViewById(R.id.slogenText);
		versionText = (TextView)findViewById(R.id.versionText);
		versionText.setText(Config.getVersioNo(this));
		phoneText = (TextView)findViewById(R.id.phoneText);
		phoneText.setOnClickListener(this);
		emailText = (TextView)findViewById(R.id.emailText);
		emailText.setOnClickListener(this);
		weixinText = (TextView)findViewById(R.id.weixinText);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void initModel(boolean nightModel)
	{
		super.initModel(nightModel);
		
		int resId = nightModel ? R.drawable.about_logo_night : R.drawable.about_logo;
		logoImage.setImageResource(resId);
		
		int textColor = ColorUtil.getLineTextColor(nightModel);
		int backgroundRes = nightModel ? R.drawable.line_bg_night : R.drawable.line_bg;
		
		slogenText.setTextColor(textColor);
		
		versionText.setTextColor(ColorUtil.getVersionColor(nightModel));
		
		Drawable enterDrawable = getEnterDrawable();
		
		phoneText.setTextColor(textColor);
		phoneText.setCompoundDrawables(null, null, enterDrawable, null);
		phoneText.setBackgroundResource(backgroundRes);
		
		emailText.setTextColor(textColor);
		emailText.setCompoundDrawables(null, null, enterDrawable, null);
		emailText.setBackgroundResource(backgroundRes);
		
		weixinText.setTextColor(textColor);
		weixinText.setBackgroundResource(backgroundRes);
		
		// The same 20 dp left inset is used for all three rows; their top, right and bottom
		// padding are set to 0.
		int lefPadding = (int)DisplayUtil.getPxByDp(this, 20);
		phoneText.setPadding(lefPadding, 0, 0, 0);
		emailText.setPadding(lefPadding, 0, 0, 0);
		weixinText.setPadding(lefPadding, 0, 0, 0);
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.phoneText)
		{
			String telTxt = phoneText.getText().toString();
			// The number is the text after the last full-width colon '：'. For example, 'Tel：12345'
			// dials 12345. With no such colon, lastIndexOf gives -1 and +1 makes it 0, so the
			// whole text is used. ACTION_DIAL only opens the dialer with the number filled in; it
			// does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telTxt.substring(telTxt.lastIndexOf("：") + 1)));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if(view.getId() == R.id.emailText)
		{
			String emailTxt = emailText.getText().toString();
			// Uses the same colon split as the phone row, so text without '：' is taken whole as
			// the address.
			String emailAddr = emailTxt.substring(emailTxt.lastIndexOf("：") + 1);
			
			Intent openEmail = new Intent(Intent.ACTION_SENDTO);
			openEmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openEmail.setData(Uri.parse("mailto:" +Uri.encode(emailAddr)));
			
			// Checks that some app can handle the mailto intent before starting it, because
			// startActivity with no matching activity throws ActivityNotFoundException.
			List<ResolveInfo> apps = getPackageManager().queryIntentActivities(openEmail, 0);
			if(!apps.isEmpty())
			{
				startActivity(openEmail);
			}
			else
			{
				// Fallback: a plain-text send with the address in EXTRA_EMAIL, offered through a
				// chooser so any app that accepts ACTION_SEND can be picked.
				Intent sendMail = new Intent(Intent.ACTION_SEND);
				sendMail.setType("text/plain");
				sendMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
				startActivity(Intent.createChooser(sendMail, "请选择邮件发送程序"));
			}
		}
		
	}

}
