/*
 * Shows a lesson's pictures one at a time, with previous and next buttons and a progress bar. The
 * lesson comes from setLm before first display, or from the saved bundle after recreation. Each
 * resume fetches the lesson's image list by lm.id through ImageHashLoad. Its callback then calls
 * loadThImage, which requests the picture at index thImage by its hash through ImageLoad. The
 * fragment itself receives both the bitmap in setResult(Bitmap) and any network failure in
 * setResult(NetError). thImage is the cursor that onClick, loadThImage and the progress display
 * all share.
 */
package by.selladex.howtodraw.ui.lesson;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import by.selladex.howtodraw.R;
import by.selladex.howtodraw.lib.ISharePref;
import by.selladex.howtodraw.lib.MyApplication;
import by.selladex.howtodraw.lib.model.ImageModel;
import by.selladex.howtodraw.lib.model.LessonModel;
import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.image.ImageHashLoad;
import by.selladex.howtodraw.lib.net.image.ImageLoad;
import by.selladex.howtodraw.lib.net.lib.ArrayResult;
import by.selladex.howtodraw.lib.net.lib.NetError;
import by.selladex.howtodraw.ux.MyDialogInfo;
import by.selladex.howtodraw.ux.imageViewTouch;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public class ImageFragment extends Fragment implements View.OnClickListener, INet<Bitmap>, INetError, ISharePref {
	private ImageView img;
	private ImageButton btPre, btNext;
	private LinearLayout ll;
	private ProgressBar pb;
	private ProgressBar pbTotal;
	private TextView image_progress_text;
	
	/**
	 * Zero-based index of the picture shown. The progress text and bar show it plus one, and it is
	 * saved across recreation.
	 */
	private int thImage;
	/**
	 * Filled only by the image-list callback in onResume, so it stays empty until that request
	 * returns.
	 */
	private ArrayList<ImageModel> images;
	private LessonModel lm;
	
	//Save instance
	private final String SAVE_TH_IMAGE = "saveThImage";
	private final String SAVE_LESSON_MODEL = "saveLessonModel";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image, container, false);
		// After recreation the index and lesson come back from the bundle. Otherwise lm keeps what
		// setLm stored and the index starts at 0.
		if(savedInstanceState!=null){
			thImage = savedInstanceState.getInt(SAVE_TH_IMAGE);
			lm = (LessonModel) savedInstanceState.getSerializable(SAVE_LESSON_MODEL);
		}else thImage = 0;
		
		img = (ImageView) v.findViewById(R.id.imageViewImg);
		btPre = (ImageButton) v.findViewById(R.id.buttonImgPre);
		btNext = (ImageButton) v.findViewById(R.id.buttonImgNext);
		ll = (LinearLayout) v.findViewById(R.id.lineralLayoutImg);
		pb = (ProgressBar) v.findViewById(R.id.progressBarImgUpdate);
		pbTotal = (ProgressBar) v.findViewById(R.id.progressBarImgLesson);
		image_progress_text = (TextView) v.findViewById(R.id.image_progress_text);
		
		images = new ArrayList<ImageModel>();
		
		img.setOnTouchListener(new imageViewTouch());
		
		btPre.setOnClickListener(this);
		btNext.setOnClickListener(this);
		return v;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
		outState.putInt(SAVE_TH_IMAGE, thImage);
		outState.putSerializable(SAVE_LESSON_MODEL, lm);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The spinner stays visible and the content hidden until setResult(Bitmap) receives the
		// picture.
		pb.setVisibility(View.VISIBLE);
		ll.setVisibility(View.INVISIBLE);
		
		getActivity().findViewById(R.id.toolbar_bt_menu).setVisibility(View.INVISIBLE);
		
		((TextView)getActivity().findViewById(R.id.toolbar_title)).setText(lm.lesson_name);
		
		((MyApplication)getActivity().getApplication()).getTracker().setScreenName("Image screen");
		((MyApplication)getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
	     .setCategory("UX")
	     .setAction("Open lesson")
	     .setLabel(lm.lesson_name)
	     .build());
		
		// Requests the list for this lesson. Success replaces images and loads the current
		// picture; errors go to this fragment's setResult(NetError).
		new ImageHashLoad(getActivity(), new INet<ArrayResult<ImageModel>>(){
			@Override
			public void setResult(ArrayResult<ImageModel> result) {
				images = new ArrayList<ImageModel>();
				images.addAll(result.rows);
				// For example, thImage 2 with 10 rows shows "3/10", and the bar is set to 3 out of
				// a maximum of 10.
				image_progress_text.setText(Integer.toString(thImage+1)+"/"+Integer.toString(images.size()));
				pbTotal.setMax(result.rows.size());
				pbTotal.setProgress(thImage+1);
				loadThImage();				
			}
		}, this, lm.id).execute();
	}
	
	/**
	 * Needs images to be non-empty and thImage to be inside its range. The picture arrives in
	 * setResult(Bitmap).
	 */
	private void loadThImage(){
		new ImageLoad(getActivity(), this, this, images.get(thImage).hash).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonImgPre:
				// On the first picture a press only deactivates the previous button, and nothing
				// is loaded.
				if(thImage>0){
					thImage--;
					loadThImage();
					btNext.setActivated(true);
				}else btPre.setActivated(false);
				break;
			case R.id.buttonImgNext:
				// With 5 images, index 4 is the last, so a press there deactivates the next button
				// instead of advancing.
				if(thImage < images.size()-1){
					thImage++;
					btPre.setActivated(true);
					loadThImage();
				}else btNext.setActivated(false);
				break;
		}
		// Runs after every click, so the display is refreshed even when the index did not change.
		pbTotal.setProgress(thImage+1);
		
		image_progress_text.setText(Integer.toString(thImage+1)+"/"+Integer.toString(images.size()));
	}
	@Override
	public void setResult(Bitmap result) {
		img.setImageBitmap(result);
		pb.setVisibility(View.INVISIBLE);
		ll.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Must be called before the first resume, because onResume reads lm.id and lm.lesson_name.
	 */
	public void setLm(LessonModel lm){
		this.lm = lm;
	}
	/**
	 * ERROR_COD_NO_INTERNET maps to the no-internet message, and every other code shows the error
	 * text. The dialog's click does nothing, so nothing is retried.
	 */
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
			public void onClick() {}
		});
		dialog.getDialog().show();
		
	}

}
