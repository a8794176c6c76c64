/*
 * Shows the catalog list. Each resume requests it through CatalogLoad, with this fragment
 * receiving the rows or the error. After rows are shown, LastUpdate checks for new lessons. When
 * it reports some, a dialog offers to clear the stored catalog and reload. The activity's update
 * menu item and the error dialog lead to the same reload. Tapping a row opens LessonsFragment for
 * that catalog on the back stack.
 */
package by.selladex.howtodraw.ui.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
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
import by.selladex.howtodraw.lib.base.DbCatalog;
import by.selladex.howtodraw.lib.model.CatalogModel;
import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.lib.ArrayResult;
import by.selladex.howtodraw.lib.net.lib.NetError;
import by.selladex.howtodraw.lib.net.list.CatalogLoad;
import by.selladex.howtodraw.lib.net.update.LastUpdate;
import by.selladex.howtodraw.ui.IActivityToFragment;
import by.selladex.howtodraw.ui.main.lib.CatalogAdapter;
import by.selladex.howtodraw.ux.MyDialog;
import by.selladex.howtodraw.ux.MyDialogInfo;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, ISharePref, IActivityToFragment, INet<ArrayResult<CatalogModel>>, INetError{
	private ListView lv;
	private CatalogAdapter ca;
	private ProgressBar pb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		
		lv = (ListView) v.findViewById(R.id.listViewCatalog);
		// Created once per view. setResult clears and refills it on each load.
		ca = new CatalogAdapter(getActivity(), R.id.listViewCatalog);
		pb = (ProgressBar) v.findViewById(R.id.progressBarCatalog);
		
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().findViewById(R.id.toolbar_bt_menu).setVisibility(View.VISIBLE);
		pb.setVisibility(View.VISIBLE);
		lv.setVisibility(View.INVISIBLE);
		((TextView)getActivity().findViewById(R.id.toolbar_title)).setText(R.string.app_name);
		((MyApplication)getActivity().getApplication()).getTracker().setScreenName("Home screen");
		
		// The rows arrive in setResult(ArrayResult) and failures in setResult(NetError).
		new CatalogLoad(getActivity(), this, this).execute();
	}
	
		
	private void availableNewLessons(boolean available){
		getActivity().getSharedPreferences(SP_KEY_KEYSTONE, Context.MODE_PRIVATE);
		
		// When the flag is false, no dialog is shown.
		if(available){
			final MyDialog md = new MyDialog(getActivity(), R.string.available_new_lessons);
			md.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Only the dialog's OK view dismisses it and starts the reload. Clicks on
					// other views are ignored here.
					if(v.getId()==R.id.my_dialog_ok){
						md.getDialog().dismiss();
						buttonUpdate();
					}
				}
			});
			md.getDialog().show();
		}
	}
	/**
	 * Shows the spinner, empties the stored catalog table and closes the database, then requests
	 * the list again. The list reappears in setResult.
	 */
	private void buttonUpdate(){
		pb.setVisibility(View.VISIBLE);
		lv.setVisibility(View.INVISIBLE);
		DbCatalog dc = new DbCatalog(getActivity());
		dc.clear();
		dc.closeDb();
		new CatalogLoad(getActivity(), HomeFragment.this, HomeFragment.this).execute();
	}	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		CatalogModel cm = (CatalogModel) parent.getItemAtPosition(position);
		
		LessonsFragment lf = new LessonsFragment();
		// LessonsFragment reads the catalog on resume, so it must be set before the transaction
		// runs.
		lf.setCatalog(cm);
		FragmentManager fm = getActivity().getFragmentManager();
		
		// Adding to the back stack means Back returns to this list.
		fm.beginTransaction()
			.replace(R.id.content_fragment, lf).addToBackStack(null).commit();
		
	}
	@Override
	public void sendFromActivity(int id) {
		if(id == R.id.nav_update){
			buttonUpdate();
		}		
	}
	@Override
	public void setResult(ArrayResult<CatalogModel> result) {
		ca.clear();
		ca.addAll(result.rows);
		lv.setAdapter(ca);
		lv.setOnItemClickListener(this);
		pb.setVisibility(View.INVISIBLE);
		lv.setVisibility(View.VISIBLE);
		
		// Checks for new lessons after every successful list load. An error in the check is
		// treated as "no new lessons", so no dialog appears.
		new LastUpdate(getActivity(), new INet<Boolean>(){

			@Override
			public void setResult(Boolean result) {
				availableNewLessons(result);
				
			}}, new INetError(){

				@Override
				public void setResult(NetError result) {
					availableNewLessons(false);					
				}}).execute();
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
		
		// Closing the error dialog retries through buttonUpdate, which also clears the stored
		// catalog first.
		dialog.setOnClick(new MyDialogInfo.OnClick(){
			@Override
			public void onClick() {
				buttonUpdate();
			}
		});
		dialog.getDialog().show();
		
	}
}
