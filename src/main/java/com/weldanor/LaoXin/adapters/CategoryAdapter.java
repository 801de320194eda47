/*
 * Feeds a grid of news categories, one toggle-style icon and a label for each entry of the list it
 * is given. A row's icon is the selected bitmap when its category ID matches the category at the
 * current tab's index in the activity's category stack, and the plain bitmap otherwise. Taps on
 * the icon are passed to the dialog fragment's grid as item clicks, so the grid's own listener
 * handles the selection.
 */
package com.weldanor.LaoXin.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.MainActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.fragments.CategoryDlgFragment;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups. categoryID is rewritten on every bind.
     */
    static class ViewHolder{

        public int categoryID;
        public TextView txtCategory;
        public ToggleButton imgCategory;
        public ProgressBar progressbar_loadimage;

    }

    private MainActivity context;
    private CategoryDlgFragment fragment;
    private final ArrayList<NewsCategory> listCategory;

    public CategoryAdapter(MainActivity context, CategoryDlgFragment fragment, ArrayList<NewsCategory> listCategory) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.listCategory = listCategory;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final int currentPosition = position;
        boolean isCategorySelected = false;

        View rowView = convertView;
        final ViewHolder holder;

        Log.i("Category Investigation", "Loading Category: " + position);

        if (rowView == null) {

            rowView = context.getLayoutInflater().inflate(R.layout.griditem_category, parent, false);
            holder = new ViewHolder();

            holder.imgCategory = (ToggleButton) rowView.findViewById(R.id.imgCategory);
            holder.txtCategory = (TextView) rowView.findViewById(R.id.txtCategoryName);
            holder.progressbar_loadimage = (ProgressBar) rowView.findViewById(R.id.progressbar_loadimage);

            rowView.setTag(holder);
        }
        else{
            holder = (ViewHolder)rowView.getTag();
        }
        // Set on every bind, recycled row or not, so the comparison below always uses the category
        // this row now shows.
        holder.categoryID = listCategory.get(position).categoryID;

        holder.txtCategory.setTypeface(LaoXinApp.cjkTypeFace);

        // The current tab index is used as an index into context.stackNewsCategory, not into
        // listCategory.
        int selectedCat = context.mTabHost.getCurrentTab();

        Log.i("Category Investigation", "Loading Category: " + selectedCat);
        // Only tab indexes below listCategory's size are looked up. For example, with 5 categories
        // and tab 5 the check fails and the row stays unselected.
        if (selectedCat != listCategory.size() && selectedCat < listCategory.size() ) {
            Log.i("Category Investigation", "Cat Size: " + listCategory.size());

            if (holder.categoryID == context.stackNewsCategory.get(selectedCat).categoryID) {
                // current tab is selected
                isCategorySelected = true;
            }
        }

        // Both branches set a background, so a recycled row never keeps the previous category's
        // icon.
        if(isCategorySelected){
            // selected category
            @SuppressWarnings("deprecation")
            Drawable mDrawable = new BitmapDrawable(context.getResources(), listCategory.get(position).bmp_selectedIcon);
            holder.imgCategory.setBackgroundDrawable(mDrawable);
        }
        else {
            // other category
            @SuppressWarnings("deprecation")
            Drawable mDrawable = new BitmapDrawable(context.getResources(), listCategory.get(position).bmp_icon);
            holder.imgCategory.setBackgroundDrawable(mDrawable);
        }

        holder.txtCategory.setText(listCategory.get(position).iconName);

        // A new listener on each bind captures this row's position. performItemClick hands the
        // tapped icon view, that position and an id of 0 to the grid's item-click listener.
        holder.imgCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragment.gridCategory.performItemClick(v, currentPosition, 0);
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
        // IDs are plain positions, so they are not stable when the list changes.
        return position;
    }
}
