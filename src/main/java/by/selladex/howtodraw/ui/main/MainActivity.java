package by.selladex.howtodraw.ui.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import by.selladex.howtodraw.R;
import by.selladex.howtodraw.ui.IActivityToFragment;

/**
 * Holds the toolbar (back, title, menu) and the frame content_fragment that shows the screens.
 * The back button shows only while the back stack has something to pop.
 */
public class MainActivity extends Activity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, FragmentManager.OnBackStackChangedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.toolbar_bt_back).setOnClickListener(this);
		findViewById(R.id.toolbar_bt_menu).setOnClickListener(this);
		getFragmentManager().addOnBackStackChangedListener(this);
		onBackStackChanged();
		if(savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(R.id.content_fragment, new HomeFragment()).commit();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.toolbar_bt_back){
			getFragmentManager().popBackStack();
			return;
		}
		PopupMenu menu = new PopupMenu(this, v);
		menu.inflate(R.menu.main);
		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	/**
	 * nav_comment opens the comment form; every other item goes to the shown fragment.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(item.getItemId() == R.id.nav_comment){
			getFragmentManager().beginTransaction()
				.replace(R.id.content_fragment, new CommentFragment()).addToBackStack(null).commit();
			return true;
		}
		Fragment shown = getFragmentManager().findFragmentById(R.id.content_fragment);
		if(shown instanceof IActivityToFragment)
			((IActivityToFragment) shown).sendFromActivity(item.getItemId());
		return true;
	}

	@Override
	public void onBackStackChanged() {
		findViewById(R.id.toolbar_bt_back).setVisibility(
				getFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
