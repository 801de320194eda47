/*
 * Builds a grid of seven share targets for one news item and, when one is tapped, acts on it
 * through share and then closes. Each target's link is the landing page address with the news id
 * appended. The grid position doubles as the target id, so the entries must stay added in the
 * order 0 to 6 to match the switch in share. Saving for later needs a logged-in session and
 * otherwise leaves the dialog open.
 */
package com.weldanor.LaoXin.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.adapters.ShareAdapter;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.News;
import com.weldanor.LaoXin.objects.ShareApps;
import com.weldanor.LaoXin.wxapi.SendToWXActivity;

import java.util.ArrayList;

/**
 * Grid of the ways to share a news item: WeChat contact and moments, Facebook, Messenger, email,
 * copy link, and saving it to read later.
 */
public class ShareDlgFragment extends BaseDlgFragment {

	public GridView gridShare;
	private BaseActivity context;
	private News news;

	/**
	 * The only place context and news are set; creating the dialog any other way leaves them null
	 * and share fails.
	 */
	public static ShareDlgFragment newInstance(BaseActivity context, News news) {
		ShareDlgFragment shareDlg = new ShareDlgFragment();
		shareDlg.context = context;
		shareDlg.news = news;
		return shareDlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlaotingDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_share, container, false);
		gridShare = (GridView) v.findViewById(R.id.gridShare);

		// The third ShareApps argument is the id share switches on; it equals the entry's grid
		// position.
		ArrayList<ShareApps> listShareApps = new ArrayList<ShareApps>();
		listShareApps.add(new ShareApps(getString(R.string.share_wechat), R.drawable.ic_share_wechat, 0));
		listShareApps.add(new ShareApps(getString(R.string.share_moments), R.drawable.ic_share_moments, 1));
		listShareApps.add(new ShareApps(getString(R.string.share_facebook), R.drawable.ic_share_facebook, 2));
		listShareApps.add(new ShareApps(getString(R.string.share_messenger), R.drawable.ic_share_messenger, 3));
		listShareApps.add(new ShareApps(getString(R.string.share_email), R.drawable.ic_share_email, 4));
		listShareApps.add(new ShareApps(getString(R.string.share_copylink), R.drawable.ic_share_copylink, 5));
		listShareApps.add(new ShareApps(getString(R.string.share_readlater), R.drawable.ic_share_readlater, 6));
		gridShare.setAdapter(new ShareAdapter(context, this, listShareApps));

		gridShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(position);
			}
		});
		return v;
	}

	private void share(int shareAppsID) {
		// For example, with newsID 42 the link is the landing page string followed by 42.
		String link = LaoXinApp.LAOXIN_LANDINGPAGE + news.newsID;
		switch (shareAppsID) {
		case 0:
		case 1:
			Intent wx = new Intent(context, SendToWXActivity.class);
			// Positions 0 and 1 share one branch and differ only in the flag telling
			// SendToWXActivity whether to send to a contact or to moments.
			wx.putExtra("WECHATFLAG", shareAppsID == 0 ? SendToWXActivity.OPTION_WECHAT_CONTACT : SendToWXActivity.OPTION_WECHAT_MOMENTS);
			wx.putExtra("SHAREDTITLE", news.newsTitle);
			wx.putExtra("SHAREDDESCRIPTION", news.newsDescription);
			wx.putExtra("SHAREDLINK", link);
			context.startActivity(wx);
			break;
		case 2:
		case 3:
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(news.newsTitle)
					.setContentDescription(news.newsDescription)
					.setContentUrl(Uri.parse(link))
					.build();
			// Facebook gets a ShareDialog post and Messenger a MessageDialog, both carrying the
			// same link content.
			if (shareAppsID == 2) {
				new ShareDialog(context).show(linkContent);
			} else {
				MessageDialog.show(context, linkContent);
			}
			break;
		case 4:
			Intent email = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_SUBJECT, news.newsTitle);
			email.putExtra(Intent.EXTRA_TEXT, news.newsTitle + "\n" + link);
			context.startActivity(Intent.createChooser(email, getString(R.string.share_email)));
			break;
		case 5:
			CopyDlgFragment.newInstance(context, link).show(context.getSupportFragmentManager(), "CopyDlg");
			break;
		case 6:
			// Without a login, checkLogin is asked to handle it and the early return skips
			// dismiss, so this dialog stays open.
			if (!session.isLoggedIn()) {
				session.checkLogin();
				return;
			}
			// Stores the news item in the local read-later database, then confirms with a toast.
			ReadLaterDatabaseHelper.getInstance(context).createNews(news);
			Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		dismiss();
	}
}
