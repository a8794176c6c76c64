/*
 * A form where the user enters a name and comment text. Close pops the fragment off the back
 * stack. Send posts the comment through SendComment only when the text is not empty. It then pops
 * the fragment and shows a toast at once, without waiting for the request's outcome. Both fields
 * survive recreation through the bundle.
 */
package by.selladex.howtodraw.ui.main;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import by.selladex.howtodraw.R;
import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.comment.SendComment;
import by.selladex.howtodraw.lib.net.lib.NetError;
import by.selladex.howtodraw.lib.pojo.Comment;
import by.selladex.howtodraw.ui.IActivityToFragment;

public class CommentFragment extends Fragment implements View.OnClickListener, IActivityToFragment {
	private EditText etName, etText;

	//Save instance
	private final String SAVE_NAME = "comment save name";
	private final String SAVE_TEXT = "comment save text";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_commen, container, false);
		
		Button btClose, btSend;
		btClose = (Button) v.findViewById(R.id.buttonCommentClose);
		btSend = (Button) v.findViewById(R.id.buttonCommentSend);
		
		btClose.setOnClickListener(this);
		btSend.setOnClickListener(this);
		
		etName = (EditText) v.findViewById(R.id.editTextCommtntName);
		etText = (EditText) v.findViewById(R.id.editTextCommentText);
		
		// Restores what the user had typed before the fragment was recreated.
		if(savedInstanceState != null){
			etName.setText(savedInstanceState.getString(SAVE_NAME));
			etText.setText(savedInstanceState.getString(SAVE_TEXT));
		}
		
		// While this form is open, the toolbar shows the back button and hides the menu button.
		getActivity().findViewById(R.id.toolbar_bt_menu).setVisibility(View.INVISIBLE);
		getActivity().findViewById(R.id.toolbar_bt_back).setVisibility(View.VISIBLE);
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
		outState.putString(SAVE_NAME, etName.getText().toString());
		outState.putString(SAVE_TEXT, etText.getText().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for both fields before either button acts.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
		switch(v.getId()){
			// There is no break here, but the send check below compares the id again, so Close
			// never sends.
			case R.id.buttonCommentClose:
				getActivity().getFragmentManager().popBackStack();
		}
			
			if(v.getId() == R.id.buttonCommentSend){
				Comment comment = new Comment();
				comment.text = etText.getText().toString();
				comment.name = etName.getText().toString();
				// With empty text nothing happens and the form stays open. An empty name is still
				// sent.
				if(!comment.text.equals("")){
					// Both callbacks do nothing, so success and failure are ignored. The pop and
					// the toast below always follow the request.
					new SendComment(v.getContext(), new INet<Void>(){
						@Override
						public void setResult(Void result) {}}, new INetError(){
						
							@Override
							public void setResult(NetError error) {}}, comment).execute();
					getActivity().getFragmentManager().popBackStack();
					Toast.makeText(getActivity(), getResources().getString(R.string.comment_toas), Toast.LENGTH_LONG).show();
				}
			}
		

	}

	@Override
	public void sendFromActivity(int id) {
		
	}
}
