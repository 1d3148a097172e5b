/*
 * Lists an article catalog as rows of text that are 40 dp tall, and hands row taps to a Handler
 * instead of acting on them itself. getView reuses recycled rows through the Holder stored in each
 * view's tag. It styles every row for night or day mode, read from SettingModel on each bind, and
 * highlights the row whose article id equals currentArticle. A tap posts a Message carrying the
 * article id, with what set to DetailActivity.MSG_WHAT_CATALOG_CLICK. Neither setter calls
 * notifyDataSetChanged, so the caller must trigger a redraw after changing the list or the
 * selection.
 */
package com.dratatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratatra.R;
import com.dratatra.activity.DetailActivity;
import com.dratatra.entity.Article;
import com.dratatra.model.SettingModel;
import com.dratatra.util.DisplayUtil;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {

	private List<Article> articles;
	private Context context;
	/**
	 * Id of the highlighted article; it is compared with equals against each row's id, so null
	 * highlights no row.
	 */
	private String currentArticle;
	private Handler handler;

	public ArticleAdapter(Context context, Handler handler, List<Article> articles) {
		this.context = context;
		this.handler = handler;
		this.articles = articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	public void setCurrentArticle(String currentArticle) {
		this.currentArticle = currentArticle;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before the data arrives.
		return articles == null ? 0 : articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			// A row is inflated only when no recycled view is offered; its height converts 40 dp
			// to pixels, and the cast requires the context to be an Activity.
			convertView = View.inflate(context, R.layout.detail_catalog_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getPxByDp((Activity) context,
					40.0F)));
			holder = new Holder();
			holder.articleNameText = (TextView) convertView.findViewById(R.id.nameText);
			convertView.setTag(holder);
		}
		boolean isNightModel = SettingModel.getSetting(context).getNightModel();
		Article article = articles.get(position);
		holder.articleNameText.setText(article.getArticleName());
		// A new listener is attached on every bind because a recycled row may now show a different
		// article.
		holder.articleNameText.setOnClickListener(new ArticleClickListener(article.getArticleId()));
		holder.articleNameText.setTextColor(isNightModel ? Color.rgb(74, 74, 74) : Color.WHITE);

		// 被选中的表现
		if (article.getArticleId().equals(currentArticle)) {
			// The selected row gets a plain color for the current mode; every other row gets the
			// item background drawable for that mode.
			holder.articleNameText.setBackgroundColor(
					context.getResources().getColor(isNightModel ? R.drawable.detail_catalog_select_item_background_color_night : R.drawable.detail_catalog_select_item_background_color));
		} else {
			holder.articleNameText.setBackgroundResource(isNightModel ? R.drawable.detail_catalog_item_bg_night : R.drawable.detail_catalog_item_bg);
		}
		return convertView;
	}

	public class Holder {
		private TextView articleNameText;
	}

	public class ArticleClickListener implements View.OnClickListener {

		private String articleId;

		public ArticleClickListener(String articleId) {
			this.articleId = articleId;
		}

		@Override
		public void onClick(View v) {
			Message message = new Message();
			message.obj = this.articleId;
			message.what = DetailActivity.MSG_WHAT_CATALOG_CLICK;
			// Only the id travels in obj; what happens on the tap is decided by the Handler's
			// owner.
			handler.sendMessage(message);
		}
	}

}
