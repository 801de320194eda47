/*
 * Lists news categories, each with a button that subscribes or unsubscribes it. When a connection
 * is available, a tap flips the category's hasSubscribed flag between 1 and 0 and redraws the row.
 * The tap then sends a subscribeCategory request through LaoXinDBServiceTask, with this adapter as
 * the listener. The tapped position is kept in subscribingCategoryIdx, so that onTaskComplete can
 * write that category to the local category database when the result code is 1. The hosting
 * activity's progress dialog is shown before the request and dismissed when any task completes.
 */
package com.weldanor.LaoXin.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.SelectCategoryPushActivity;
import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryPushAdapter extends BaseAdapter implements LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

    /**
     * Holds a row's views in its tag. categoryID is filled in only when the row is first inflated.
     */
    static class ViewHolder{

        public int categoryID;
        public TextView txtCategory;
        public ImageView imgCategory;
        public TextView txtSelectCategory;
        public ProgressBar progressbar_loadimage;

    }

    /**
     * Replaced by a new task on every subscribe request.
     */
    public LaoXinDBServiceTask laoXinDBServiceTask;

    private SelectCategoryPushActivity context;
    private final ArrayList<NewsCategory> listCategory;

    private CategoryDatabaseHelper dbCategory;

    /**
     * Position of the category whose request was sent last. onTaskComplete reads it to pick the
     * category to persist.
     */
    private int subscribingCategoryIdx;

    public CategoryPushAdapter(SelectCategoryPushActivity context, ArrayList<NewsCategory> listCategory) {
        super();
        this.context = context;
        this.listCategory = listCategory;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder clickHolder;
        final ViewHolder holder;

        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.griditem_full_category, parent, false);
            holder = new ViewHolder();

            holder.imgCategory = (ImageView) rowView.findViewById(R.id.imgCategory);
            holder.txtCategory = (TextView) rowView.findViewById(R.id.txtCategoryName);
            holder.txtSelectCategory = (TextView) rowView.findViewById(R.id.txtSelectCategory);
            holder.progressbar_loadimage = (ProgressBar) rowView.findViewById(R.id.progressbar_loadimage);
            holder.categoryID = listCategory.get(position).categoryID;

            rowView.setTag(holder);
        }
        else{
            holder = (ViewHolder)rowView.getTag();
        }


        holder.txtCategory.setText(listCategory.get(position).iconName);

        holder.txtCategory.setTypeface(LaoXinApp.cjkTypeFace);

        // Button text, button background and icon all follow hasSubscribed, so a recycled row is
        // fully redrawn.
        setCategoryIcons(holder, position);

        clickHolder = holder;
        holder.txtSelectCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggle target: a flag of 1 becomes 0, and any other value becomes 1.
                int updateFlag = (listCategory.get(position).hasSubscribed == 1) ? 0 : 1;
                // With a connection, the in-memory flag and the icons change at once. Only the
                // database write waits for the server's result.
                if (LaoXinUtils.isConnectingToInternet(context)) {
                    listCategory.get(position).hasSubscribed = updateFlag;
                    setCategoryIcons(clickHolder, position);
                }
                // Called whether or not the device is online. Offline, subscribeCategory only
                // shows the no-internet alert and the flag stays unchanged.
                subscribeCategory(listCategory.get(position), updateFlag);
                // The result of the request is handled in onTaskComplete, which finds the category
                // by this index.
                subscribingCategoryIdx = position;
            }
        });

        return rowView;
    }

    @Override
    public int getCount() {
        return listCategory.size();
    }

    @Override
    public Object getItem(int position) {
        return listCategory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void subscribeCategory(NewsCategory category, int updateFlag){

        // check internet availability
        if(LaoXinUtils.isConnectingToInternet(context)){
            // The dialog is shown only if it exists and is not already showing.
            if(context.mpDialog != null && !context.mpDialog.isShowing()){
                context.mpDialog.show();
            }

            // Request fields are the category ID, the session user's ID and the new flag as 0 or
            // 1.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("categoryID", Integer.toString(category.categoryID)));
            nameValuePairs.add(new BasicNameValuePair("userID", Integer.toString(LaoXinApp.sessionUser.userID)));
            nameValuePairs.add(new BasicNameValuePair("result", Integer.toString(updateFlag)));
            nameValuePairs.add(new BasicNameValuePair("key", ""));

            // The task takes a list whose first item is the function name. onTaskComplete compares
            // its functionName argument against the same string.
            ArrayList<Object> params = new ArrayList<Object>();
            params.add("subscribeCategory");
            params.add(null);
            params.add(nameValuePairs);

            laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);
            laoXinDBServiceTask.execute(params);


        } else {
            LaoXinUtils.showAlertDialogNoInternet(context);
        }
    }

    public void onTaskComplete(WebserviceResult results, String functionName) {

        // The dialog is dismissed for every completed task, whatever its result.
        if(context.mpDialog != null && context.mpDialog.isShowing()){
            context.mpDialog.dismiss();
        }

        if(functionName == "subscribeCategory"){
            // Only a result code of 1 reaches the database. Any other code leaves the toggled
            // in-memory flag and icons as they are.
            if(results.resultCode == 1){

                // update local db
                dbCategory = CategoryDatabaseHelper.getInstance(context);
                // Writes the NewsCategory object itself, whose hasSubscribed was already flipped
                // in the click handler.
                dbCategory.updateSubscribedCat(listCategory.get(subscribingCategoryIdx));
            }
        }

    }

    /**
     * When hasSubscribed is 1 the row shows the deselect text, the deselect background and the
     * selected bitmap. Any other value shows the select text and background with the plain bitmap.
     */
    private void setCategoryIcons(ViewHolder holder, int index){
        if(listCategory.get(index).hasSubscribed == 1) {

            holder.txtSelectCategory.setText(context.getResources().getString(R.string.deselectPush));
            holder.txtSelectCategory.setBackgroundResource(R.drawable.deselectpush_bg);

            @SuppressWarnings("deprecation")
            Drawable mDrawable = new BitmapDrawable(context.getResources(), listCategory.get(index).bmp_selectedIcon);
            holder.imgCategory.setBackgroundDrawable(mDrawable);
        }
        else{

            holder.txtSelectCategory.setText(context.getResources().getString(R.string.selectPush));
            holder.txtSelectCategory.setBackgroundResource(R.drawable.selectpush_bg);

            @SuppressWarnings("deprecation")
            Drawable mDrawable = new BitmapDrawable(context.getResources(), listCategory.get(index).bmp_icon);
            holder.imgCategory.setBackgroundDrawable(mDrawable);
        }
    }
}
