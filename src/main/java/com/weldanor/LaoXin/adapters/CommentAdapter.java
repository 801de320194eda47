/*
 * Shows a read-only list of comments, each row with the commenter's name, the comment body, its
 * time, a home town and a profile picture. The whole list is replaced through setList, which
 * triggers a redraw. Comment bodies are parsed as HTML, and every link in them is swapped for a
 * clickable span whose click does nothing, so links keep their link styling without opening
 * anything. Profile pictures load through Picasso, with a placeholder when no image address is
 * present.
 */
package com.weldanor.LaoXin.adapters;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbobjects.Comment;
import com.weldanor.LaoXin.objects.TextViewFixTouchConsume;
import com.weldanor.LaoXin.views.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {


    /**
     * Caches a row's views in the row's tag so recycled rows skip the view lookups.
     */
    static class ViewHolder{

        public TextView txt_commentator;
        public TextView txt_comment;
        public TextView txt_commenttime;
        public TextView txt_hometown;
        public RoundedImageView img_profilePic;
        public ProgressBar progressbar_loadimage;
    }


    /**
     * Starts empty, so getCount returns 0 before setList is first called.
     */
    private ArrayList<Comment> listComment = new ArrayList<Comment>();
	public BaseActivity context;

	private ImageView imageView;

	public CommentAdapter(BaseActivity context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself with no copy, so later changes to that list show after the
	 * next notifyDataSetChanged.
	 */
	public void setList(ArrayList<Comment> _listComment) {
		listComment = _listComment;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return listComment.size();
	}

	@Override
	public Object getItem(int position) {
		return listComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int currentPosition = position;
		View rowView = convertView;
        final ViewHolder holder;

		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.listrow_comment, parent,false);
            holder = new ViewHolder();

            holder.img_profilePic = (RoundedImageView)rowView.findViewById(R.id.img_profilePic);
            holder.txt_commentator = (TextView) rowView.findViewById(R.id.txt_commentator);
            holder.txt_comment = (TextView) rowView.findViewById(R.id.txt_comment);
            holder.txt_commenttime = (TextView)rowView.findViewById(R.id.txt_commenttime);
            holder.txt_hometown = (TextView)rowView.findViewById(R.id.txt_hometown);
            holder.progressbar_loadimage = (ProgressBar)rowView.findViewById(R.id.progressbar_loadimage);

            rowView.setTag(holder);
		}
        else{
            holder = (ViewHolder)rowView.getTag();
        }

        Comment commentObj = listComment.get(currentPosition);

        // Each text field is set to an empty string when its value is null, so a recycled row
        // never shows the previous comment's text.
        if(commentObj.displayName != null){
            holder.txt_commentator.setText(commentObj.displayName);
        } else {
            holder.txt_commentator.setText("");
        }

        if(commentObj.commentDetail != null){
            // render the comment as HTML, with its links made inert
            setTextViewHTML(holder.txt_comment, commentObj.commentDetail);
        } else {
            holder.txt_comment.setText("");
        }

        if(commentObj.commentDateTime != null){
            holder.txt_commenttime.setText(commentObj.commentDateTime);
        } else {
            holder.txt_commenttime.setText("");
        }

        if(commentObj.homeTown != null){
            holder.txt_hometown.setText(commentObj.homeTown);
        } else {
            holder.txt_hometown.setText("");
        }

        // A null profileImage and an empty one both count as no picture.
        if(commentObj.profileImage != null && !commentObj.profileImage.equals("")) {
            Picasso.with(context).load(commentObj.profileImage).into(holder.img_profilePic);
        } else {
            // Cancelling first stops a load still pending for this recycled view from replacing
            // the placeholder later.
            Picasso.with(context).cancelRequest(holder.img_profilePic);
            holder.img_profilePic.setImageResource(R.drawable.empty_photo);
        }

		return rowView;
	}


    /**
     * Replaces one URLSpan with a ClickableSpan over the same character range. For example, a link
     * covering characters 4 to 12 keeps exactly that range.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)

    {
        int start = strBuilder.getSpanStart(span);

        int end = strBuilder.getSpanEnd(span);

        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {

            public void onClick(View view) {

                // links are intentionally disabled

            }

        };

        // The URLSpan is removed so that its own click handling no longer applies to that range.
        strBuilder.removeSpan(span);
        strBuilder.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * The parsed text is copied into a SpannableStringBuilder so that spans can be removed and
     * added. getSpans over the full length collects every link in the comment.
     */
    private void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }


        text.setText(strBuilder);
        // A movement method is needed for the ClickableSpans in a TextView to receive taps at all.
        text.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());


    }

}
