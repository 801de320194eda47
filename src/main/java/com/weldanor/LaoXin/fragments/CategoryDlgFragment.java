package com.weldanor.LaoXin.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.weldanor.LaoXin.MainActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.adapters.CategoryAdapter;
import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.NewsCategory;

import java.util.ArrayList;

/**
 * Floating dialog that lists categories in a grid; picking one switches the main activity's tab.
 */
public class CategoryDlgFragment extends BaseDlgFragment implements OnEditorActionListener{
	
	private MainActivity context;
	private ArrayList<NewsCategory> listNewsCategory;
	public GridView gridCategory;
	private CategoryAdapter adapter;
	private CategoryDatabaseHelper dbCategory;
	public static final String TAG = "CategoryDlg";
	
	// Factory constructor
    public static CategoryDlgFragment newInstance(MainActivity context) {
    	CategoryDlgFragment categoryDlg = new CategoryDlgFragment();
        categoryDlg.context = context;
        return categoryDlg;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlaotingDialog);
        // The fragment outlives a finished main screen, so it acts on the one that shows it.
        context = (MainActivity) getActivity();
        dbCategory = CategoryDatabaseHelper.getInstance(context);
		// Categories are read once at creation and are not reloaded each time the view is rebuilt.
		listNewsCategory = dbCategory.getAllCategory();
		
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the fragment layout
        // The dialog is kept across a recreation, so it acts on the activity that now shows it.
        context = (MainActivity) getActivity();
        View v = inflater.inflate(R.layout.dialog_category, container, false);
        
        gridCategory = (GridView) v.findViewById(R.id.gridCategory);
        
        adapter = new CategoryAdapter(context, this, listNewsCategory);
              
        gridCategory.setAdapter(adapter);
        
        gridCategory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Taps on the toggle and on the name both switch tabs. The grid position is used as
				// the tab index, so grid order must match tab order.
				context.mTabHost.setCurrentTab(position);
				dismiss();
			}
		});
        
        return v;
    }
    
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (EditorInfo.IME_ACTION_DONE == actionId) {
	        // Notify the activity through the implemented listener
	        EditNameDialogListener activity = (EditNameDialogListener) getActivity();
	        activity.onFinishEditDialog();
	        // Close the dialog and return back to the parent activity
	        dismiss();
	        handled = true;
	    }
	    return handled;
	}

}
