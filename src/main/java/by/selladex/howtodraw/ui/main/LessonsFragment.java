/*
 * Lists the lessons of one catalog, reusing the home screen's layout. The catalog is set by
 * setCatalog before first display, or restored from the bundle. Each resume shows the spinner,
 * requests lessons by catalog.id through LessonsListLoad, and updates the toolbar and analytics.
 * Rows land in setResult(ArrayResult) and failures in setResult(NetError). The error dialog
 * retries through update. Tapping a lesson hands its model to a new ImageFragment placed on the
 * back stack.
 */
package by.selladex.howtodraw.ui.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.selladex.howtodraw.R;
import by.selladex.howtodraw.lib.ISharePref;
import by.selladex.howtodraw.lib.MyApplication;
import by.selladex.howtodraw.lib.model.CatalogModel;
import by.selladex.howtodraw.lib.model.LessonModel;
import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.lib.ArrayResult;
import by.selladex.howtodraw.lib.net.lib.NetError;
import by.selladex.howtodraw.lib.net.list.LessonsListLoad;
import by.selladex.howtodraw.ui.lesson.ImageFragment;
import by.selladex.howtodraw.ui.main.lib.LessonAdapter;
import by.selladex.howtodraw.ux.MyDialogInfo;

import com.google.android.gms.analytics.HitBuilders;

public class LessonsFragment extends Fragment implements INet<ArrayResult<LessonModel>>, AdapterView.OnItemClickListener, INetError, ISharePref{
	private ProgressBar pb;
	private ListView lv;
	private LessonAdapter la;
	/**
	 * Must be non-null by onResume, which reads its id and name. It is saved in the bundle so
	 * recreation keeps it.
	 */
	private CatalogModel catalog;
	
	//Save instance
	private final String SAVE_CATALOG = "saveCatalogId";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the home layout, so the list and spinner ids match HomeFragment's.
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		lv = (ListView) v.findViewById(R.id.listViewCatalog);
		pb = (ProgressBar) v.findViewById(R.id.progressBarCatalog);		
		la = new LessonAdapter(getActivity(), R.layout.lessons_list_item);
		
		// On first creation nothing is restored, and the value from setCatalog stays.
		if(savedInstanceState!=null)catalog = (CatalogModel) savedInstanceState.getSerializable(SAVE_CATALOG);
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SAVE_CATALOG, catalog);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		lv.setVisibility(View.INVISIBLE);
		pb.setVisibility(View.VISIBLE);		
		// The list stays hidden behind the spinner until setResult(ArrayResult) shows it.
		new LessonsListLoad(getActivity(), this, this, catalog.id).execute();	
		((TextView)getActivity().findViewById(R.id.toolbar_title)).setText(catalog.catalog_name);
		
		getActivity().findViewById(R.id.toolbar_bt_back).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.toolbar_bt_menu).setVisibility(View.INVISIBLE);
		
		((MyApplication)getActivity().getApplication()).getTracker().setScreenName("Lessons screen");
		((MyApplication)getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
	     .setCategory("UX")
	     .setAction("Open category")
	     .setLabel("ID "+catalog.catalog_name)
	     .build());
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		LessonModel lm = (LessonModel) parent.getItemAtPosition(position);
		ImageFragment imFr = new ImageFragment();
		// ImageFragment reads this lesson on its resume, so it is set before the transaction
		// commits.
		imFr.setLm(lm);
		FragmentManager fm = getActivity().getFragmentManager();
		fm.beginTransaction().replace(R.id.content_fragment, imFr).addToBackStack(null).commit();
	}
	
	public void setCatalog(CatalogModel catalog){
		this.catalog = catalog;
	}

	@Override
	public void setResult(ArrayResult<LessonModel> result) {
		// Clearing first keeps repeated resumes or retries from duplicating rows.
		la.clear();
		la.addAll(result.rows);
		lv.setAdapter(la);
		lv.setOnItemClickListener(this);
		lv.setVisibility(View.VISIBLE);
		pb.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setResult(NetError error) {
		MyDialogInfo dialog;
		switch(error.responseCode){
			case ERROR_COD_NO_INTERNET:
				dialog = new MyDialogInfo(getActivity(), R.string.dialog_error_no_internet);
				break;
			default:
				dialog = new MyDialogInfo(getActivity(), error.toString());
				
		}
		
		dialog.setOnClick(new MyDialogInfo.OnClick(){
			@Override
			public void onClick() {
				// Closing the error dialog requests the same list again.
				update();
			}
		});
		dialog.getDialog().show();
	}
	/**
	 * Repeats only the request from onResume, without touching the toolbar, the analytics or the
	 * visibility of the views.
	 */
	private void update(){
		new LessonsListLoad(getActivity(), this, this, catalog.id).execute();
	}
}
